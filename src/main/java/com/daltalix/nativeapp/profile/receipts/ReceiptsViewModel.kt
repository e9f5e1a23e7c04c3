/*
 * Exposes the receipts screen state as a StateFlow that starts at Loading and is filled from the
 * repository in viewModelScope. Each success starts a two-minute freshness window; a failure shows
 * Error only while still loading and otherwise keeps the previous content.
 */
package com.daltalix.nativeapp.profile.receipts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReceiptsViewModel(
    private val repository: ReceiptsRepository = ReceiptsRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow<ReceiptsUiState>(ReceiptsUiState.Loading)
    val uiState: StateFlow<ReceiptsUiState> = _uiState.asStateFlow()
    /**
     * Zero until the first success, so isFresh is false before any load.
     */
    private var lastRefreshMillis = 0L

    fun loadReceipts(forceRefresh: Boolean = false) {
        val current = uiState.value
        // Calls that are not forced are skipped once content or an error is shown and the last
        // success was under two minutes ago.
        if (!forceRefresh && current !is ReceiptsUiState.Loading && isFresh()) return

        viewModelScope.launch {
            if (current is ReceiptsUiState.Loading) _uiState.update { ReceiptsUiState.Loading }
            repository.getMyReceipts()
                .onSuccess { receipts ->
                    lastRefreshMillis = nowMillis()
                    _uiState.update {
                        if (receipts.isEmpty()) {
                            ReceiptsUiState.Empty
                        } else {
                            ReceiptsUiState.Success(receipts)
                        }
                    }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        // current was captured before launching, so a failed refresh puts back
                        // what was shown before.
                        if (current is ReceiptsUiState.Loading) {
                            ReceiptsUiState.Error(throwable.message ?: "Kon je bonnen niet laden")
                        } else {
                            current
                        }
                    }
                }
        }
    }

    /**
     * E.g. loaded at 0 ms: fresh at 90,000, stale from 120,000.
     */
    private fun isFresh(): Boolean = nowMillis() - lastRefreshMillis < CACHE_TTL_MILLIS

    private fun nowMillis(): Long = System.currentTimeMillis()

    private companion object {
        const val CACHE_TTL_MILLIS = 2 * 60_000L
    }
}
