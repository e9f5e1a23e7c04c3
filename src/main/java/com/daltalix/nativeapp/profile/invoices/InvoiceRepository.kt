/*
 * Loads one page of invoices, as Order items, and wraps the outcome in a Result. An unsuccessful
 * body becomes a failure carrying the server message, and mapError turns each failure into an
 * IllegalStateException with a Dutch message.
 */
package com.daltalix.nativeapp.profile.invoices

import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.paging.DEFAULT_NUMBERED_PAGE_SIZE
import com.daltalix.nativeapp.data.paging.NumberedPage
import com.daltalix.nativeapp.data.paging.toNumberedPage
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.data.remote.DaltalixApi

import java.io.IOException

import kotlinx.coroutines.CancellationException

import retrofit2.HttpException

class InvoiceRepository(
    private val api: DaltalixApi = ApiClient.api,
) {
    suspend fun getInvoices(
        filters: InvoiceFilters = InvoiceFilters(),
        page: Int,
        perPage: Int = DEFAULT_NUMBERED_PAGE_SIZE,
    ): Result<NumberedPage<Order>> = runCatching {
        // Arguments are positional, so their order must match the DaltalixApi.getInvoices
        // parameters; a blank query is sent as null.
        val response = api.getInvoices(
            filters.status,
            filters.query.ifBlank { null },
            filters.currency,
            filters.period,
            page,
            perPage,
        )
        // A reply with success false becomes a failure, and mapError keeps this
        // IllegalStateException and its message unchanged.
        if (!response.success) throw IllegalStateException(response.message ?: "Kon facturen niet laden")
        // Missing data counts as an empty list; the requested page and perPage go along with the
        // possibly null pagination.
        response.pagination.toNumberedPage(response.data ?: emptyList(), page, perPage)
    }.recoverCatching { throw mapError(it) }.onFailure { if (it is CancellationException) throw it }

    // Translates network and HTTP failures into user-facing IllegalStateExceptions.
    private fun mapError(throwable: Throwable): Throwable =
        when (throwable) {
            is IOException -> IllegalStateException("Netwerkfout of server onbereikbaar")
            is HttpException -> if (throwable.code() == 429) {
                // HTTP 429 gets its own message; any other HTTP status, such as 500, yields
                // "Server fout (500)".
                IllegalStateException("Te veel verzoeken. Probeer het zo weer.")
            } else {
                IllegalStateException("Server fout (${throwable.code()})")
            }
            is IllegalStateException -> throwable
            else -> IllegalStateException(throwable.message ?: "Kon facturen niet laden")
        }
}
