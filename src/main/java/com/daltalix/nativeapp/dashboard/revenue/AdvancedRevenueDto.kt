/*
 * Maps the advanced revenue response through Gson: totals, counts, average order value and growth,
 * plus nested status breakdown, chart points, top items, pending payments and refunds.
 * SerializedName ties the snake_case JSON keys to the properties.
 */
package com.daltalix.nativeapp.dashboard.revenue

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which Gson
 * uses. Keys missing from the JSON then keep these defaults: zero for amounts and counts, and null
 * for currency, growthPercentage and the nested lists and object.
 */
data class AdvancedRevenueDto(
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
    @SerializedName("status_breakdown")
    val statusBreakdown: List<RevenueStatusBreakdownDto>? = null,
    val chart: List<RevenueChartPointDto>? = null,
    @SerializedName("top_items")
    val topItems: List<TopRevenueItemDto>? = null,
    @SerializedName("pending_payments")
    val pendingPayments: List<PendingPaymentDto>? = null,
    @SerializedName("refunds_and_cancellations")
    val refundsAndCancellations: RefundCancellationDto? = null,
)
