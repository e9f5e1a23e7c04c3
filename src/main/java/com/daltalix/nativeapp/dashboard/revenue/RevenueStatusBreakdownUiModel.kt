/*
 * Display-ready status breakdown row with the amount already formatted as text.
 */
package com.daltalix.nativeapp.dashboard.revenue

data class RevenueStatusBreakdownUiModel(
    val statusLabel: String,
    val count: Int,
    val amountLabel: String
)
