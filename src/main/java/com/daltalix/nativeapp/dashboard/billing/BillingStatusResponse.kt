/*
 * Gson reply for the billing status; success is read from "success" or "ok" and is false when both
 * are absent.
 */
package com.daltalix.nativeapp.dashboard.billing

import com.google.gson.annotations.SerializedName

data class BillingStatusResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    val data: BillingStatusDto? = null,
    val error: String? = null,
    val message: String? = null
)
