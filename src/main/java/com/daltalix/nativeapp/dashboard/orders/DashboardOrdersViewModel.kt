/*
 * Holds the Orders tab state in one StateFlow and fetches numbered pages of orders from the
 * repository. Each public entry point first marks the state as loading, refreshing, loading more
 * or filtered, then hands off to loadPage. loadPage runs at most one load at a time and either
 * replaces the list or appends the next page, removing duplicate orders. A failed first-page load
 * or refresh shows a screen error, while a failed next page keeps the list and reports a load-more
 * error.
 */
package com.daltalix.nativeapp.dashboard.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.paging.DEFAULT_NUMBERED_PAGE_SIZE
import com.daltalix.nativeapp.data.paging.LoadMoreState
import com.daltalix.nativeapp.data.paging.PaginationState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel voor de Orders-tab van het dashboard.
 */
class DashboardOrdersViewModel(
    private val repository: DashboardOrdersRepository = DashboardOrdersRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(DashboardOrdersUiState())
    val uiState: StateFlow<DashboardOrdersUiState> = _uiState.asStateFlow()
    /**
     * Holds the load now running so that loadPage can cancel it before launching the next one.
     */
    private var loadJob: Job? = null

    fun loadFirstPage() {
        // A fresh PaginationState drops the current items, page number and error, so the list is
        // empty while page 1 loads.
        _uiState.update { state ->
            state.copy(paging = PaginationState<Order>(isLoading = true))
        }
        loadPage(page = 1, replace = true)
    }

    fun refresh() {
        // Unlike loadFirstPage, this keeps the current items on screen; the success path then
        // replaces them with page 1.
        _uiState.update { state ->
            state.copy(
                paging = state.paging.copy(
                    isRefreshing = true,
                ),
            )
        }
        loadPage(page = 1, replace = true)
    }

    fun loadNextPage() {
        val paging = uiState.value.paging
        // Returning here means no running load is cancelled and no new one is started.
        if (!paging.canLoadMore) return
        _uiState.update { state ->
            state.copy(paging = state.paging.copy(loadMoreState = LoadMoreState.Loading))
        }
        // The next page number comes from the state read before the update: for example, page 3
        // already loaded requests page 4.
        loadPage(page = paging.page + 1, replace = false)
    }

    fun updateFilters(filters: DashboardOrdersFilters) {
        // The filters are stored before loading because loadPage reads them from the state.
        // loadFirstPage then resets paging again, this time with isLoading set.
        _uiState.update { state ->
            state.copy(
                filters = filters,
                paging = PaginationState<Order>(),
            )
        }
        loadFirstPage()
    }

    private fun loadPage(page: Int, replace: Boolean) {
        // Filters and earlier items are read from the current state inside the coroutine, not
        // passed in. A new load cancels the one still running, so an answer for old filters or an
        // older page never lands.
        loadJob?.cancel()
        // On failure, the items are left untouched. A replacing load sets errorMessage and leaves
        // loadMoreState Idle. A next-page load keeps the old errorMessage and puts the message
        // into LoadMoreState.Error.
        loadJob = viewModelScope.launch {
            // 25 orders per pagina
            repository.getSales(
                uiState.value.filters,
                page,
                DEFAULT_NUMBERED_PAGE_SIZE,
            ).onSuccess { pageResult ->
                val previousItems = if (replace) emptyList() else uiState.value.paging.items
                // Orders are keyed by orderUid, then id, then createdAt, and distinctBy keeps the
                // first occurrence, so earlier items win over repeats from a shifted page. The
                // page number is taken from the response, and loadMoreState follows hasNext.
                _uiState.update { state ->
                    state.copy(
                        paging = state.paging.copy(
                            items = (previousItems + pageResult.items).distinctBy { order ->
                                order.orderUid ?: order.id ?: order.createdAt.orEmpty()
                            },
                            page = pageResult.page,
                            hasNext = pageResult.hasNext,
                            isLoading = false,
                            isRefreshing = false,
                            loadMoreState = if (pageResult.hasNext) LoadMoreState.Idle else LoadMoreState.EndReached,
                            errorMessage = null,
                        ),
                    )
                }
            }.onFailure { error ->
                _uiState.update { state ->
                    state.copy(
                        paging = state.paging.copy(
                            isLoading = false,
                            isRefreshing = false,
                            loadMoreState = if (replace) LoadMoreState.Idle else LoadMoreState.Error(error.message ?: "Meer laden mislukt"),
                            errorMessage = if (replace) error.message ?: "Dashboardorders laden mislukt" else state.paging.errorMessage,
                        ),
                    )
                }
            }
        }
    }
}
