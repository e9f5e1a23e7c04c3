/*
 * Models the dashboard summary screen as loading, a loaded summary, or an error message.
 */
package com.daltalix.nativeapp.dashboard

sealed interface DashboardSummaryUiState {
    data object Loading : DashboardSummaryUiState
    data class Success(val summary: DashboardSummaryUiModel) : DashboardSummaryUiState
    data class Error(val message: String) : DashboardSummaryUiState
}
