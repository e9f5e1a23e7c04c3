/*
 * Envelope for the eligibility call; Gson also reads success from an ok key, and data stays null
 * when absent.
 */
package com.daltalix.nativeapp.business.create

import com.google.gson.annotations.SerializedName

data class CreateBusinessEligibilityResponse(
    @SerializedName(value = "success", alternate = ["ok"]) val success: Boolean = false,
    val data: CreateBusinessEligibilityDto? = null,
    val message: String? = null,
)
