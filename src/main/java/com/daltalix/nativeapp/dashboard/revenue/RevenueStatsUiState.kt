/*
 * Represents the revenue screen as one of four states; only Empty and Success record the view mode
 * they apply to.
 */
package com.daltalix.nativeapp.dashboard.revenue

sealed interface RevenueStatsUiState {
    data object Loading : RevenueStatsUiState

    data class Error(
        val message: String
    ) : RevenueStatsUiState

    data class Empty(
        val viewMode: RevenueViewMode,
        val message: String
    ) : RevenueStatsUiState

    /**
     * Basic per-currency figures are always a list, while advanced figures may be null.
     */
    data class Success(
        val viewMode: RevenueViewMode,
        val period: RevenuePeriod,
        val selectedCurrency: String,
        val basicCurrencies: List<BasicCurrencyRevenueUiModel>,
        val advanced: AdvancedRevenueUiModel?
    ) : RevenueStatsUiState
}
