/*
 * Gson-parsed result of a billing action; success also reads an "ok" key and defaults to false.
 */
package com.daltalix.nativeapp.dashboard.billing

import com.google.gson.annotations.SerializedName

data class BillingActionResponse(
    @SerializedName(value = "success", alternate = ["ok"]) val success: Boolean = false,
    val error: String? = null,
    val message: String? = null,
)
