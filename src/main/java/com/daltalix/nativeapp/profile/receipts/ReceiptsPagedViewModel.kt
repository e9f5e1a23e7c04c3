/*
 * Drives the receipts screen. Each public entry point first marks the state as loading, refreshing
 * or loading more, then starts a request through one shared loader. Only one request runs at a
 * time, and its result either replaces the list or is appended to it. Errors from a first load or
 * refresh become the screen-wide message, while errors from loading more go into the load-more
 * state.
 */
package com.daltalix.nativeapp.profile.receipts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.paging.DEFAULT_NUMBERED_PAGE_SIZE
import com.daltalix.nativeapp.data.paging.LoadMoreState
import com.daltalix.nativeapp.data.paging.PaginationState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReceiptsPagedViewModel(
    private val repository: ReceiptsPagedRepository = ReceiptsPagedRepository()
) : ViewModel() {
    private val _uiState = MutableStateFlow(ReceiptsPagedUiState())
    val uiState: StateFlow<ReceiptsPagedUiState> = _uiState.asStateFlow()
    /**
     * Holds the request that is currently running; loadPage cancels it before starting another.
     */
    private var loadJob: Job? = null

    fun loadFirstPage() {
        // Starts from a fresh PaginationState, so items already shown are cleared before page 1
        // arrives.
        _uiState.update { current ->
            current.copy(
                paging = PaginationState(
                    isLoading = true
                )
            )
        }

        loadPage(
            page = 1,
            replace = true
        )
    }

    fun refresh() {
        // Unlike loadFirstPage, refresh keeps the current items visible and only clears the old
        // error while page 1 reloads.
        _uiState.update { current ->
            current.copy(
                paging = current.paging.copy(
                    isRefreshing = true,
                    errorMessage = null
                )
            )
        }

        loadPage(
            page = 1,
            replace = true
        )
    }

    fun loadNextPage() {
        val paging = uiState.value.paging

        // Nothing is requested or changed while the paging state reports that no more can be
        // loaded.
        if (!paging.canLoadMore) return

        _uiState.update { current ->
            current.copy(
                paging = current.paging.copy(
                    loadMoreState = LoadMoreState.Loading
                )
            )
        }

        // The next page number comes from the last page the server returned, because the success
        // handler stores result.page.
        loadPage(
            page = paging.page + 1,
            replace = false
        )
    }

    private fun loadPage(
        page: Int,
        replace: Boolean
    ) {
        // Each call cancels the load still running, so a refresh is never followed by the answer
        // for a later page of the old list.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // If this job is cancelled, the repository rethrows the cancellation, so neither
            // handler below runs and only the newer request writes the state.
            repository.getReceipts(page = page, perPage = DEFAULT_NUMBERED_PAGE_SIZE)
                .onSuccess { result ->
                    // Items already shown are merged with the new page, dropping duplicate ids
                    val currentItems = if (replace) {
                        emptyList()
                    } else {
                        uiState.value.paging.items
                    }
                    // distinctBy keeps the first occurrence, so an item already on screen wins.
                    // Existing ids 1 to 20 plus a page with ids 20 to 39 give 39 items.
                    val mergedItems = (currentItems + result.items)
                        .distinctBy { it.id }

                    _uiState.update { current ->
                        current.copy(
                            paging = current.paging.copy(
                                items = mergedItems,
                                page = result.page,
                                hasNext = result.hasNext,
                                isLoading = false,
                                isRefreshing = false,
                                loadMoreState = if (result.hasNext) {
                                    LoadMoreState.Idle
                                } else {
                                    // EndReached marks the list as complete when the result has no
                                    // next page.
                                    LoadMoreState.EndReached
                                },
                                errorMessage = null
                            )
                        )
                    }
                }
                .onFailure { throwable ->
                    val message = throwable.message
                        ?: if (replace) "Bonnen laden mislukt" else "Meer laden mislukt"

                    // A failed load leaves the items as they are. It only ends the loading flags
                    // and routes the message according to whether the list was being replaced.
                    _uiState.update { current ->
                        current.copy(
                            paging = current.paging.copy(
                                isLoading = false,
                                isRefreshing = false,
                                loadMoreState = if (replace) {
                                    LoadMoreState.Idle
                                } else {
                                    LoadMoreState.Error(message)
                                },
                                errorMessage = if (replace) {
                                    message
                                } else {
                                    // A failed append keeps any earlier screen-wide error instead
                                    // of overwriting it.
                                    current.paging.errorMessage
                                }
                            )
                        )
                    }
                }
        }
    }
}
