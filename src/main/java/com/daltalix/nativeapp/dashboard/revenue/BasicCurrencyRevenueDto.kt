/*
 * Maps one currency's basic revenue figures from snake_case JSON fields through Gson's
 * SerializedName annotations.
 */
package com.daltalix.nativeapp.dashboard.revenue

import com.google.gson.annotations.SerializedName

/**
 * Omitted amounts and transaction count default to zero, while currency and both growth fields
 * default to null.
 */
data class BasicCurrencyRevenueDto(
    val currency: String? = null,
    @SerializedName("total_revenue") val totalRevenue: Double = 0.0,
    @SerializedName("received_amount") val receivedAmount: Double = 0.0,
    @SerializedName("pending_amount") val pendingAmount: Double = 0.0,
    @SerializedName("transaction_count") val transactionCount: Int = 0,
    @SerializedName("growth_label") val growthLabel: String? = null,
    @SerializedName("growth_direction") val growthDirection: String? = null,
)
