/*
 * Mapped revenue result the repository hands back; the advanced section is optional.
 */
package com.daltalix.nativeapp.dashboard.revenue

data class RevenueStatsPayload(
    val viewMode: RevenueViewMode,
    val period: RevenuePeriod,
    val selectedCurrency: String,
    val basicCurrencies: List<BasicCurrencyRevenueUiModel>,
    val advanced: AdvancedRevenueUiModel?
)
