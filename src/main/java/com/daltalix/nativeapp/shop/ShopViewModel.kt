/*
 * Holds the shop search screen state in one StateFlow and drives cursor-based paging through
 * ShopRepository. Typed text goes straight into queryInput and reaches the filters only after the
 * debouncer fires. A filter change resets paging and loads the first page. loadNextPage appends
 * further pages through a key-based merge. All loads share the single loadJob slot, and only a
 * first-page load cancels the job already running. Each result is written back with update on the
 * current state.
 */
package com.daltalix.nativeapp.shop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.data.paging.LoadMoreState
import com.daltalix.nativeapp.data.paging.PaginationState
import com.daltalix.nativeapp.data.search.SearchDebouncer
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ShopViewModel(
    private val repository: ShopRepository = ShopRepository(),
) : ViewModel() {

    private val debouncer = SearchDebouncer(viewModelScope)

    private val _uiState = MutableStateFlow(ShopUiState())
    val uiState: StateFlow<ShopUiState> = _uiState.asStateFlow()
    /**
     * Latest launched load, either a first page or a next page. loadFirstPage cancels it before it
     * starts a new load.
     */
    private var loadJob: Job? = null

    /**
     * Loads with the default ShopFilters, but only if they pass shouldSearch.
     */
    init {
        loadFirstPage()
    }

    fun onQueryInputChanged(query: String) {
        // The text field sees every keystroke at once. The filters, and so the search, change only
        // when the debouncer hands back a value.
        _uiState.update { it.copy(queryInput = query) }
        debouncer.submit(query) { debounced ->
            updateFilters(_uiState.value.filters.copy(query = debounced))
        }
    }

    fun updateFilters(filters: ShopFilters) {
        _uiState.update {
            it.copy(
                filters = filters,
                queryInput = filters.query,
                paging = PaginationState(),
            )
        }
        // Paging is cleared before this check. Filters that fail shouldSearch therefore leave an
        // empty list and start no load.
        if (filters.shouldSearch()) loadFirstPage()
    }

    fun refresh() {
        if (!_uiState.value.filters.shouldSearch()) return
        _uiState.update { state ->
            state.copy(
                paging = state.paging.copy(
                    isRefreshing = true,
                    error = null,
                ),
            )
        }
        // With isRefresh set, the reset sets isRefreshing instead of isLoading, and current items
        // stay in state until the response replaces them.
        loadFirstPage(isRefresh = true)
    }

    fun loadNextPage() {
        val state = _uiState.value
        // canLoadMore is set false only when a page reports hasNext false, so the end of the list
        // stops further calls here.
        if (!state.filters.shouldSearch() || !state.paging.canLoadMore) return

        _uiState.update {
            it.copy(
                paging = it.paging.copy(
                    loadMore = LoadMoreState.Loading,
                    error = null,
                ),
            )
        }

        // Filters and cursor are read from state when the coroutine runs. A first-page load for new
        // filters cancels this one.
        loadJob = viewModelScope.launch {
            repository.searchItems(
                filters = _uiState.value.filters,
                cursor = _uiState.value.paging.nextCursor,
            ).fold(
                onSuccess = { page ->
                    val merged = mergeByStableKey(
                        current = _uiState.value.paging.items,
                        next = page.items,
                    )
                    _uiState.update {
                        // Items are merged, not replaced. The new cursor and hasNext decide
                        // whether the next call passes the guard or ends as EndReached.
                        it.copy(
                            paging = it.paging.copy(
                                items = merged,
                                loadMore = if (page.hasNext) LoadMoreState.Idle else LoadMoreState.EndReached,
                                nextCursor = page.nextCursor,
                                canLoadMore = page.hasNext,
                                error = null,
                            ),
                        )
                    }
                },
                onFailure = { err ->
                    _uiState.update {
                        // A failure changes only loadMore. Items, nextCursor and canLoadMore are
                        // kept, so a later call asks for the same cursor again.
                        it.copy(
                            paging = it.paging.copy(
                                loadMore = LoadMoreState.Error(
                                    err.message ?: "Meer laden mislukt",
                                ),
                            ),
                        )
                    }
                },
            )
        }
    }

    private fun loadFirstPage(isRefresh: Boolean = false) {
        val filters = _uiState.value.filters
        if (!filters.shouldSearch()) return

        // Paging restarts from cursor null with canLoadMore true before the request is sent.
        _uiState.update {
            it.copy(
                paging = it.paging.copy(
                    isLoading = !isRefresh,
                    isRefreshing = isRefresh,
                    loadMore = LoadMoreState.Idle,
                    nextCursor = null,
                    canLoadMore = true,
                    error = null,
                ),
            )
        }

        // The load still running is for older filters or an older page: cancelled, it cannot
        // replace or extend these results.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            repository.searchItems(filters, cursor = null).fold(
                onSuccess = { page ->
                    _uiState.update {
                        // Success builds a fresh PaginationState, so earlier items are dropped
                        // instead of merged.
                        it.copy(
                            paging = PaginationState(
                                items = page.items,
                                isLoading = false,
                                isRefreshing = false,
                                error = null,
                                loadMore = if (page.hasNext) LoadMoreState.Idle else LoadMoreState.EndReached,
                                nextCursor = page.nextCursor,
                                canLoadMore = page.hasNext,
                            ),
                        )
                    }
                },
                onFailure = { err ->
                    val previous = _uiState.value.paging.items
                    _uiState.update {
                        // Failure keeps the items read just before this update, marks the error
                        // and leaves loadMore idle.
                        it.copy(
                            paging = it.paging.copy(
                                isLoading = false,
                                isRefreshing = false,
                                error = err.message ?: "Winkelresultaten laden mislukt",
                                loadMore = LoadMoreState.Idle,
                                items = previous,
                            ),
                        )
                    }
                },
            )
        }
    }

    /**
     * Joins current and next in order and keeps only the first item for each key. The key is
     * productUid, or id when productUid is blank. For example, current [A(uid "p1"), B(uid "", id
     * "7")] and next [C(uid "p1"), D(uid "", id "8")] give [A, B, D].
     */
    private fun mergeByStableKey(
        current: List<ShopItem>,
        next: List<ShopItem>,
    ): List<ShopItem> {
        val seen = HashSet<String>()
        // Capacity is sized for the case where no item is a duplicate.
        val merged = ArrayList<ShopItem>(current.size + next.size)
        for (item in current + next) {
            val key = item.productUid.ifBlank { item.id }
            if (seen.add(key)) merged.add(item)
        }
        return merged
    }
}
