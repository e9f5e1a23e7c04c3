/*
 * Chart bucket for display, sums narrowed to Float with a non-null label.
 */
package com.daltalix.nativeapp.dashboard.revenue

data class RevenueChartPointUiModel(
    val label: String,
    val total: Float,
    val received: Float,
    val pending: Float
)
