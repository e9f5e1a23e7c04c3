/*
 * Holds one currency's revenue figures as preformatted display strings, plus an optional growth
 * label and its direction.
 */
package com.daltalix.nativeapp.dashboard.revenue

data class BasicCurrencyRevenueUiModel(
    val currency: String,
    val totalRevenueLabel: String,
    val receivedAmountLabel: String,
    val pendingAmountLabel: String,
    val transactionCountLabel: String,
    val growthLabel: String?,
    val growthDirection: GrowthDirection,
    val hasData: Boolean
)
