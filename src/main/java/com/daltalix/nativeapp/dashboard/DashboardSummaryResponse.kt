/*
 * Envelope of the summary endpoint: success also accepts an "ok" key, and the payload may arrive
 * under summary or data.
 */
package com.daltalix.nativeapp.dashboard

import com.google.gson.annotations.SerializedName

data class DashboardSummaryResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    val summary: DashboardSummaryDto? = null,
    @SerializedName("data")
    val data: DashboardSummaryDto? = null,
    val message: String? = null
)
