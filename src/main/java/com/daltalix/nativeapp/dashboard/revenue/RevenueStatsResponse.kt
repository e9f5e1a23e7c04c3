/*
 * Gson model of the revenue reply; success also accepts an "ok" key and defaults to false, and
 * data stays a raw JsonObject.
 */
package com.daltalix.nativeapp.dashboard.revenue

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class RevenueStatsResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    val view: String? = null,
    val period: String? = null,
    @SerializedName("selected_currency")
    val selectedCurrency: String? = null,
    val data: JsonObject? = null,
    val message: String? = null
)
