/*
 * Keeps the invoice list state in one state flow and fills it from the repository page by page.
 * Each public action marks the state first, then calls loadPage, which cancels any running load
 * and writes either the merged items or an error back. Page 1 replaces the list, and later pages
 * append to it.
 */
package com.daltalix.nativeapp.profile.invoices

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

class InvoiceViewModel(
    private val repository: InvoiceRepository = InvoiceRepository(),
) : ViewModel() {
    private val _uiState = MutableStateFlow(InvoiceUiState())
    val uiState: StateFlow<InvoiceUiState> = _uiState.asStateFlow()
    private var loadJob: Job? = null

    fun loadFirstPage() {
        _uiState.update { it.copy(paging = PaginationState(isLoading = true)) }
        loadPage(page = 1, replace = true)
    }

    fun refresh() {
        // Unlike loadFirstPage, which swaps in a fresh PaginationState, this keeps the current
        // items and page, so the list stays shown while page 1 reloads.
        _uiState.update { it.copy(paging = it.paging.copy(isRefreshing = true, errorMessage = null)) }
        loadPage(page = 1, replace = true)
    }

    fun loadNextPage() {
        val current = uiState.value.paging
        if (!current.canLoadMore) return
        _uiState.update { it.copy(paging = it.paging.copy(loadMoreState = LoadMoreState.Loading)) }
        // The page number comes from the snapshot read before the update, so with page 3 loaded
        // this requests page 4.
        loadPage(page = current.page + 1, replace = false)
    }

    fun updateFilters(filters: InvoiceFilters) {
        // The filters are stored before loadPage reads them inside the coroutine, so the new
        // request uses them.
        _uiState.update { it.copy(filters = filters, paging = PaginationState()) }
        loadFirstPage()
    }

    private fun loadPage(page: Int, replace: Boolean) {
        // The load still running is cancelled, so an answer for old filters or an older page
        // never lands.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val filters = uiState.value.filters
            // distinctBy keeps the first occurrence, so when an appended page repeats an order uid
            // already shown, the earlier item stays and the new one is dropped.
            repository.getInvoices(filters, page, DEFAULT_NUMBERED_PAGE_SIZE).fold(
                onSuccess = { result ->
                    val combined = (if (replace) emptyList() else uiState.value.paging.items) + result.items
                    // Drop duplicates, keyed by order uid, then id, then creation date
                    val itemsByKey = combined
                        .distinctBy { it.orderUid ?: it.id ?: it.createdAt.orEmpty() }
                    _uiState.update {
                        it.copy(
                            paging = it.paging.copy(
                                items = itemsByKey,
                                page = result.page,
                                hasNext = result.hasNext,
                                isLoading = false,
                                isRefreshing = false,
                                loadMoreState = if (result.hasNext) LoadMoreState.Idle else LoadMoreState.EndReached,
                                errorMessage = null,
                            )
                        )
                    }
                },
                onFailure = { error ->
                    _uiState.update {
                        // Items and page are kept. A failed first page or refresh sets
                        // errorMessage and leaves load-more Idle, while a failed next page keeps
                        // the old errorMessage and reports through LoadMoreState.Error.
                        it.copy(
                            paging = it.paging.copy(
                                isRefreshing = false,
                                loadMoreState = if (replace) LoadMoreState.Idle else LoadMoreState.Error(error.message ?: "Meer laden mislukt"),
                                errorMessage = if (replace) error.message ?: "Facturen laden mislukt" else it.paging.errorMessage,
                                isLoading = false,
                            )
                        )
                    }
                },
            )
        }
    }
}
