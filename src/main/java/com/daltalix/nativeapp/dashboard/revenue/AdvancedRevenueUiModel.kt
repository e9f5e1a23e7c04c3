/*
 * Holds revenue dashboard state ready for display: money arrives as formatted label strings and
 * counts as raw integers.
 */
package com.daltalix.nativeapp.dashboard.revenue

/**
 * Nullable growthLabel and refundsAndCancellations mark sections that may be absent, and each
 * section list may be empty.
 */
data class AdvancedRevenueUiModel(
    val currency: String,
    val totalRevenueLabel: String,
    val receivedAmountLabel: String,
    val pendingAmountLabel: String,
    val transactionCount: Int,
    val paidCount: Int,
    val pendingCount: Int,
    val averageOrderValueLabel: String,
    val growthLabel: String?,
    val chartPoints: List<RevenueChartPointUiModel>,
    val statusBreakdown: List<RevenueStatusBreakdownUiModel>,
    val topItems: List<TopRevenueItemUiModel>,
    val pendingPayments: List<PendingPaymentUiModel>,
    val refundsAndCancellations: RefundCancellationUiModel?,
)
