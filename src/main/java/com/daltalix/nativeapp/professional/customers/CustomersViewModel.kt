/*
 * Keeps the customer list screen state for one business. Search text, filter and sort are exposed
 * as flows, and each change reloads page one from the repository; search changes wait for a pause
 * in typing first. Results reach the screen as Loading, Empty, Success or Error through uiState.
 * loadNextPage appends later pages to the list held in customers. Both loads share currentPage,
 * hasNext and loadJob, so a new reload cancels any fetch still running.
 */
package com.daltalix.nativeapp.professional.customers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Sent as perPage on first and following pages alike.
 */
private const val CUSTOMERS_PAGE_SIZE = 25
/**
 * Each keystroke restarts this wait, so a reload only runs once typing has paused for 350 ms.
 */
private const val SEARCH_DEBOUNCE_MILLIS = 350L

class CustomersViewModel(
    private val businessId: String,
    private val repository: CustomersRepository = CustomersRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow<CustomersUiState>(CustomersUiState.Loading)
    val uiState: StateFlow<CustomersUiState> = _uiState.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _selectedFilter = MutableStateFlow(CustomerFilter.ALL)
    val selectedFilter: StateFlow<CustomerFilter> = _selectedFilter.asStateFlow()

    private val _selectedSort = MutableStateFlow(CustomerSort.LAST_ACTIVE)
    val selectedSort: StateFlow<CustomerSort> = _selectedSort.asStateFlow()

    /**
     * The stored orders and conversations are passed to the repository on every request until
     * setLocalSources replaces them.
     */
    private var localOrders: List<Order> = emptyList()
    private var localConversations: List<Conversation> = emptyList()
    /**
     * Holds every profile loaded so far. The UI list is rebuilt from it, and the first page
     * replaces it.
     */
    private var customers: List<CustomerProfile> = emptyList()
    /**
     * Only advances after a next page succeeds, so a failed page is requested again with the same
     * number.
     */
    private var currentPage = 1
    private var hasNext = false
    private var searchJob: Job? = null
    private var loadJob: Job? = null

    fun setLocalSources(orders: List<Order>, conversations: List<Conversation>) {
        localOrders = orders
        localConversations = conversations
        // A load in flight also shows Loading, so new sources given then restart it. After a
        // result is shown, the sources are only stored and used on the next reload.
        if (_uiState.value == CustomersUiState.Loading) {
            loadCustomers()
        }
    }

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
        // The query flow updates at once, but only the last query within the debounce window
        // reaches loadCustomers.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MILLIS)
            loadCustomers()
        }
    }

    fun selectFilter(filter: CustomerFilter) {
        _selectedFilter.value = filter
        loadCustomers()
    }

    fun selectSort(sort: CustomerSort) {
        _selectedSort.value = sort
        loadCustomers()
    }

    fun refresh() {
        loadCustomers()
    }

    fun loadCustomers() {
        currentPage = 1
        // hasNext stays false until the first page answers, which keeps loadNextPage from running
        // during a reload.
        hasNext = false
        _uiState.value = CustomersUiState.Loading

        // The load still running was for the previous query, filter or sort, or is a next page of
        // the old list: it is cancelled so its answer cannot replace or extend the new list.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            repository.getCustomers(
                businessId = businessId,
                query = _searchQuery.value,
                filter = _selectedFilter.value,
                sort = _selectedSort.value,
                page = currentPage,
                perPage = CUSTOMERS_PAGE_SIZE,
                localOrders = localOrders,
                localConversations = localConversations,
            ).onSuccess { page ->
                customers = page.customers
                hasNext = page.hasNext
                // A total of 60 gives the label "60 klanten", while the list itself holds at most
                // 25 entries at this point.
                _uiState.value = if (customers.isEmpty()) {
                    CustomersUiState.Empty
                } else {
                    CustomersUiState.Success(
                        customers = customers.map(CustomerProfile::toUiModel),
                        totalLabel = "${page.total} klanten",
                        hasNext = hasNext,
                    )
                }
            }.onFailure { error ->
                _uiState.value = CustomersUiState.Error(error.message ?: "Kon klanten niet laden")
            }
        }
    }

    fun loadNextPage() {
        if (!hasNext) return
        // Paging only continues from a shown Success list, never from Loading, Empty or Error, and
        // not while the next page is still being fetched, which would append it twice.
        val current = (_uiState.value as? CustomersUiState.Success)?.takeUnless { it.isLoadingMore } ?: return
        _uiState.value = current.copy(isLoadingMore = true)

        // Stored in loadJob so a later loadCustomers also cancels this page fetch.
        loadJob = viewModelScope.launch {
            // With currentPage 2 this requests page 3.
            val nextPage = currentPage + 1
            repository.getCustomers(
                businessId = businessId,
                query = _searchQuery.value,
                filter = _selectedFilter.value,
                sort = _selectedSort.value,
                page = nextPage,
                perPage = CUSTOMERS_PAGE_SIZE,
                localOrders = localOrders,
                localConversations = localConversations,
            ).onSuccess { page ->
                currentPage = nextPage
                // After two successful pages of 25, the list holds up to 50 entries, all mapped
                // again for the UI.
                customers = customers + page.customers
                hasNext = page.hasNext
                // Keeps the total label from the first page.
                _uiState.value = CustomersUiState.Success(
                    customers = customers.map(CustomerProfile::toUiModel),
                    totalLabel = current.totalLabel,
                    hasNext = hasNext,
                )
            }.onFailure {
                // The old list comes back with no error shown. hasNext is unchanged, so a later
                // call can try the same page again.
                _uiState.value = current.copy(isLoadingMore = false)
            }
        }
    }
}
