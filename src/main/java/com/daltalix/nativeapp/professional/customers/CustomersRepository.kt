/*
 * Loads a business's professional customers, one customer's profile and that customer's timeline
 * from the remote API. When a call fails, it rebuilds the result from the caller's local orders
 * and conversations. Each public method wraps the request in a Result and turns a non-success
 * response into a failure. It then recovers: an HTTP 403 stays a failure with a fixed message,
 * cancellation is rethrown, and any other error is answered from local data. Local paging mirrors
 * the server's, with 1-based page numbers.
 */
package com.daltalix.nativeapp.professional.customers

import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.data.remote.DaltalixApi
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

/**
 * Holds no state of its own; each fallback is rebuilt from the lists passed into that call, and
 * callers may pass any DaltalixApi in place of the shared client.
 */
class CustomersRepository(
    private val api: DaltalixApi = ApiClient.api,
) {
    // Falls back to locally known orders and conversations unless the server answers 403.
    suspend fun getCustomers(
        businessId: String,
        query: String,
        filter: CustomerFilter,
        sort: CustomerSort,
        page: Int,
        perPage: Int,
        localOrders: List<Order>,
        localConversations: List<Conversation>,
    ): Result<CustomerPage> = runCatching {
        // A blank query is sent as null, so no text filter goes to the server.
        val response = api.getProfessionalCustomers(
            businessId,
            query.takeIf { it.isNotBlank() },
            filter.apiValue,
            sort.apiValue,
            page,
            perPage,
        )
        // error throws IllegalStateException, which recoverCatching below catches, so a
        // non-success response ends in local data rather than a failure.
        if (!response.success) error(response.message ?: "Kon klanten niet laden")
        val customers = response.data.orEmpty().mapNotNull { it.toDomain() }
        CustomerPage(
            customers,
            response.pagination?.total ?: customers.size,
            response.pagination?.hasNext == true,
        )
    }.recoverCatching {
        // A 403 is rethrown so the result stays a failure and no local data is shown. Any other
        // error, including a non-success response, falls back to local data; a cancelled call
        // is thrown on instead.
        if (it is CancellationException) throw it
        if (it is HttpException && it.code() == 403) throw IllegalStateException("Deze functie hoort bij Professional.")
        fallbackCustomers(businessId, query, filter, sort, localOrders, localConversations, page, perPage)
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun getCustomerDetail(
        businessId: String,
        customerId: String,
        localOrders: List<Order>,
        localConversations: List<Conversation>,
    ): Result<CustomerProfile> = runCatching {
        val response = api.getProfessionalCustomerDetail(customerId, businessId)
        if (!response.success) error(response.message ?: "Kon klant niet laden")
        response.data?.toDomain() ?: error("Klant niet gevonden")
    }.recoverCatching {
        if (it is CancellationException) throw it
        if (it is HttpException && it.code() == 403) throw IllegalStateException("Deze functie hoort bij Professional.")
        // Rebuilds every local customer and picks the one with the same id; no match ends as a
        // failure.
        buildLocalCustomers(businessId, localOrders, localConversations).firstOrNull { customer -> customer.id == customerId }
            ?: throw IllegalStateException("Klant niet gevonden")
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun getTimeline(
        businessId: String,
        customer: CustomerProfile,
        page: Int,
        perPage: Int,
        localOrders: List<Order>,
        localConversations: List<Conversation>,
    ): Result<CustomerTimelinePage> = runCatching {
        val response = api.getProfessionalCustomerTimeline(customer.id, businessId, page, perPage)
        if (!response.success) error(response.message ?: "Kon historie niet laden")
        CustomerTimelinePage(
            response.data.orEmpty().mapNotNull { it.toDomain() },
            response.pagination?.hasNext == true,
        )
    }.recoverCatching {
        if (it is CancellationException) throw it
        if (it is HttpException && it.code() == 403) throw IllegalStateException("Deze functie hoort bij Professional.")
        val events = buildLocalTimeline(customer, localOrders, localConversations)
        // Page 2 with perPage 20 gives offset 20 and events 20 to 39, with a next page only when
        // there are more than 40 events; page 0 or below is clamped to offset 0.
        val offset = ((page - 1) * perPage).coerceAtLeast(0)
        val trimmed = events.drop(offset).take(perPage)
        CustomerTimelinePage(trimmed, events.size > offset + perPage)
    }.onFailure { if (it is CancellationException) throw it }

    private fun fallbackCustomers(
        businessId: String,
        query: String,
        filter: CustomerFilter,
        sort: CustomerSort,
        localOrders: List<Order>,
        localConversations: List<Conversation>,
        page: Int,
        perPage: Int,
    ): CustomerPage {
        val normalizedQuery = query.trim().lowercase()
        val filtered = buildLocalCustomers(businessId, localOrders, localConversations)
            .filter { filter == CustomerFilter.ALL || it.status.name == filter.name }
            .filter { customer ->
                normalizedQuery.isBlank() || listOfNotNull(customer.displayName, customer.email, customer.phone)
                    .any { value -> value.lowercase().contains(normalizedQuery) }
            }
            .let { customers ->
                when (sort) {
                    // A missing lastContactAt sorts as an empty string, so those customers go
                    // last; the ordering is plain string comparison.
                    CustomerSort.LAST_ACTIVE -> customers.sortedByDescending { it.lastContactAt ?: "" }
                    // Orders and bookings are counted together.
                    CustomerSort.MOST_ORDERS -> customers.sortedByDescending { it.ordersCount + it.bookingsCount }
                    CustomerSort.NAME -> customers.sortedBy { it.displayName.lowercase() }
                }
            }
        val offset = ((page - 1) * perPage).coerceAtLeast(0)
        val paged = filtered.drop(offset).take(perPage)
        // The total is the filtered count before paging, matching what the server reports.
        return CustomerPage(paged, filtered.size, filtered.size > offset + perPage)
    }
}
