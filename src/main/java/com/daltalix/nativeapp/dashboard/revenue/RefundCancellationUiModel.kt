/*
 * Refund and cancellation counts for display, with amounts already formatted as text.
 */
package com.daltalix.nativeapp.dashboard.revenue

data class RefundCancellationUiModel(
    val refundedCount: Int,
    val refundedAmountLabel: String,
    val cancelledCount: Int,
    val cancelledAmountLabel: String
)
