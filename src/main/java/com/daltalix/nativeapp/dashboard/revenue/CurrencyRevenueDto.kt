/*
 * Maps one currency's revenue JSON onto properties, with Gson reading the snake_case keys named in
 * each SerializedName annotation.
 */
package com.daltalix.nativeapp.dashboard.revenue

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so missing numeric fields read as zero, while growthPercentage
 * and chart stay null, keeping absent growth distinct from zero growth.
 */
data class CurrencyRevenueDto(
    val currency: String? = null,
    @SerializedName("total_revenue")
    val totalRevenue: Double = 0.0,
    @SerializedName("received_amount")
    val receivedAmount: Double = 0.0,
    @SerializedName("pending_amount")
    val pendingAmount: Double = 0.0,
    @SerializedName("transaction_count")
    val transactionCount: Int = 0,
    @SerializedName("paid_count")
    val paidCount: Int = 0,
    @SerializedName("pending_count")
    val pendingCount: Int = 0,
    @SerializedName("average_order_value")
    val averageOrderValue: Double = 0.0,
    @SerializedName("growth_percentage")
    val growthPercentage: Double? = null,
    val chart: List<RevenueChartPointDto>? = null
)
