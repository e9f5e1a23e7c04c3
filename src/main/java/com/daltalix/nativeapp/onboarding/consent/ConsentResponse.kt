/*
 * Holds the consent reply; success reads either "success" or "ok", and falls back to false.
 */
package com.daltalix.nativeapp.onboarding.consent

import com.google.gson.annotations.SerializedName

data class ConsentResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    val message: String? = null,
)
