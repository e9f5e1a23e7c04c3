/*
 * Loads the dashboard summary through the repository and exposes it as a state flow the UI
 * observes. Each loadSummary call first resets the state to Loading, then launches in
 * viewModelScope and folds the repository's Result into Success or Error. Observers therefore see
 * a fresh Loading before every answer.
 */
package com.daltalix.nativeapp.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val repository: DashboardRepository = DashboardRepository(),
) : ViewModel() {
    private val _uiState = MutableStateFlow<DashboardSummaryUiState>(DashboardSummaryUiState.Loading)
    val uiState: StateFlow<DashboardSummaryUiState> = _uiState.asStateFlow()
    /**
     * Holds the running load so that the next call can cancel it.
     */
    private var loadJob: Job? = null

    fun loadSummary(businessId: String? = null) {
        _uiState.value = DashboardSummaryUiState.Loading
        // The earlier load is cancelled, so a slower answer cannot overwrite this one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            repository.getSummary(businessId).fold(
                onSuccess = { summary ->
                    _uiState.value = DashboardSummaryUiState.Success(summary)
                },
                onFailure = { throwable ->
                    _uiState.value = DashboardSummaryUiState.Error(
                        throwable.message ?: "Dashboard laden mislukt",
                    )
                },
            )
        }
    }
}
