/*
 * Fetches one numbered page of sales or bookings orders through a single API call that differs
 * only in the kind string. Both public functions delegate to loadDashboardOrders, which returns
 * any failure as a failed Result after passing it through mapError.
 */
package com.daltalix.nativeapp.dashboard.orders

import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.paging.DEFAULT_NUMBERED_PAGE_SIZE
import com.daltalix.nativeapp.data.paging.NumberedPage
import com.daltalix.nativeapp.data.paging.toNumberedPage
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.data.remote.DaltalixApi
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

/**
 * Data-access voor dashboardorders. Eén endpoint, twee modi via `kind`
 * (`sales`/`bookings`).
 */
class DashboardOrdersRepository(
    private val api: DaltalixApi = ApiClient.api,
) {

    suspend fun getSales(
        filters: DashboardOrdersFilters,
        page: Int,
        perPage: Int = DEFAULT_NUMBERED_PAGE_SIZE,
    ): Result<NumberedPage<Order>> = loadDashboardOrders("sales", filters, page, perPage)

    suspend fun getBookings(
        filters: DashboardOrdersFilters,
        page: Int,
        perPage: Int = DEFAULT_NUMBERED_PAGE_SIZE,
    ): Result<NumberedPage<Order>> = loadDashboardOrders("bookings", filters, page, perPage)

    private suspend fun loadDashboardOrders(
        kind: String,
        filters: DashboardOrdersFilters,
        page: Int,
        perPage: Int,
    ): Result<NumberedPage<Order>> = runCatching {
        // A blank search query is sent as null, so input that is only whitespace does not filter.
        val response = api.getDashboardOrders(
            kind,
            filters.status,
            filters.query.ifBlank { null },
            filters.customer,
            filters.currency,
            filters.period,
            filters.minAmount,
            filters.maxAmount,
            page,
            perPage,
        )
        if (!response.success) {
            // error() throws IllegalStateException, which mapError passes through unchanged, so
            // the server's message reaches the caller.
            error(response.message ?: "Kon dashboardorders niet laden")
        }
        // A missing data list becomes an empty list before paging.
        response.pagination.toNumberedPage(response.data.orEmpty(), page, perPage)
    }.recoverCatching { throwable ->
        throw mapError(throwable)
    }.onFailure { if (it is CancellationException) throw it }

    /**
     * CancellationException is an IllegalStateException, so it is returned unchanged here and then
     * rethrown by onFailure instead of becoming a failed Result.
     */
    private fun mapError(throwable: Throwable): Throwable = when (throwable) {
        is IOException -> IllegalStateException("Netwerkfout of server onbereikbaar")
        is HttpException -> when (throwable.code()) {
            // HTTP 429 gets its own retry-later message, and every other HTTP code shows its
            // number.
            429 -> IllegalStateException("Te veel verzoeken. Probeer het zo weer.")
            else -> IllegalStateException("Server fout (${throwable.code()})")
        }
        is IllegalStateException -> throwable
        else -> IllegalStateException(throwable.message ?: "Kon dashboardorders niet laden")
    }
}
