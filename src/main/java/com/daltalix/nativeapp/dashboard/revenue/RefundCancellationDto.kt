/*
 * Refund and cancellation totals parsed by Gson from snake_case keys; any count or amount missing
 * from the JSON stays zero.
 */
package com.daltalix.nativeapp.dashboard.revenue

import com.google.gson.annotations.SerializedName

data class RefundCancellationDto(
    @SerializedName("refunded_count") val refundedCount: Int = 0,
    @SerializedName("refunded_amount") val refundedAmount: Double = 0.0,
    @SerializedName("cancelled_count") val cancelledCount: Int = 0,
    @SerializedName("cancelled_amount") val cancelledAmount: Double = 0.0
)
