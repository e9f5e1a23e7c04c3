/*
 * Loads one customer's profile and then the first page of their timeline from CustomersRepository,
 * and publishes Loading, Success or Error through uiState. The orders and conversations given to
 * setLocalSources are passed to both repository calls, and setting them after a customer has been
 * chosen reloads that customer. The last id passed to loadCustomerDetail is kept so refresh can
 * repeat the load, and each new load cancels the one before it.
 */
package com.daltalix.nativeapp.professional.customers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.paging.DEFAULT_NUMBERED_PAGE_SIZE

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CustomerDetailViewModel(
    private val businessId: String,
    private val repository: CustomersRepository = CustomersRepository()
) : ViewModel() {
    private val _uiState = MutableStateFlow<CustomerDetailUiState>(CustomerDetailUiState.Loading)
    val uiState: StateFlow<CustomerDetailUiState> = _uiState.asStateFlow()

    /**
     * Null until the first loadCustomerDetail call, and while it is null, setLocalSources and
     * refresh do nothing.
     */
    private var customerId: String? = null
    private var localOrders: List<Order> = emptyList()
    private var localConversations: List<Conversation> = emptyList()
    private var loadJob: Job? = null

    fun setLocalSources(orders: List<Order>, conversations: List<Conversation>) {
        localOrders = orders
        localConversations = conversations
        customerId?.let { loadCustomerDetail(it) }
    }

    fun loadCustomerDetail(id: String) {
        customerId = id
        // Loading is set before the repository is called, so any earlier Success or Error is
        // cleared at once.
        _uiState.value = CustomerDetailUiState.Loading
        // An earlier load still running is cancelled, so its older result cannot replace this one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val profileResult = repository.getCustomerDetail(businessId, id, localOrders, localConversations)
            // The timeline request needs the loaded profile, so it runs only after the profile
            // succeeds, and a failure at either step ends the load in Error.
            if (profileResult.isSuccess) {
                val customer = profileResult.getOrThrow()
                // First page of the timeline, 25 items per page
                val timelineResult = repository.getTimeline(businessId, customer, 1, DEFAULT_NUMBERED_PAGE_SIZE, localOrders, localConversations)
                if (timelineResult.isSuccess) {
                    _uiState.value = CustomerDetailUiState.Success(
                        customer = customer.toUiModel(),
                        // Entries without an id of their own fall back to their title, so a repeated id gets its
                        // position added: the list keys its rows by id and rejects duplicates.
                        timeline = timelineResult.getOrThrow().items.map { it.toUiModel() }
                            .let { list -> list.mapIndexed { i, entry -> if (list.indexOfFirst { it.id == entry.id } == i) entry else entry.copy(id = "${entry.id}_$i") } }
                    )
                } else {
                    // A failure without a message falls back to a fixed Dutch text, here and for
                    // the profile error below.
                    timelineResult.exceptionOrNull()?.let { _uiState.value = CustomerDetailUiState.Error(it.message ?: "Kon historie niet laden") }
                }
            } else {
                profileResult.exceptionOrNull()?.let { _uiState.value = CustomerDetailUiState.Error(it.message ?: "Kon klant niet laden") }
            }
        }
    }

    fun refresh() {
        customerId?.let { loadCustomerDetail(it) }
    }

    fun callCustomer() {
    }

    fun openMessage() {
    }

    fun createNote() {
    }

    fun createAppointment() {
    }
}
