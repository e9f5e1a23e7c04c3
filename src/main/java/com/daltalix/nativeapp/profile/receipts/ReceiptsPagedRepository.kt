/*
 * Loads one numbered page of the user's receipts from the API, turns each record into display
 * labels with fallback text for blank fields, and wraps the outcome in a Result. Every failure
 * passes through one mapping step, so the caller gets a message it can show. Cancellation is
 * thrown again so that coroutine cancellation keeps working.
 */
package com.daltalix.nativeapp.profile.receipts

import com.daltalix.nativeapp.data.paging.DEFAULT_NUMBERED_PAGE_SIZE
import com.daltalix.nativeapp.data.paging.NumberedPage
import com.daltalix.nativeapp.data.paging.toNumberedPage
import com.daltalix.nativeapp.data.remote.ApiClient
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

class ReceiptsPagedRepository(
    private val api: ReceiptsApi = ApiClient.api
) {
    /**
     * Throws only when cancelled. A 404 becomes an empty page, and every other failure comes back
     * as a failed Result holding an IllegalStateException with a user-facing message.
     */
    suspend fun getReceipts(
        page: Int,
        perPage: Int = DEFAULT_NUMBERED_PAGE_SIZE
    ): Result<NumberedPage<ReceiptUiModel>> =
        runCatching {
            val response = api.getMyReceipts(
                page = page,
                perPage = perPage
            )

            // An unsuccessful response becomes an IllegalStateException here. mapError passes that
            // type through unchanged, so the server's own message reaches the user.
            if (!response.success) {
                throw IllegalStateException(
                    response.message ?: "Kon je bonnen niet laden"
                )
            }

            val receipts = response.data
                .orEmpty()
                .map { dto ->
                    dto.toUiModel()
                }

            response.pagination.toNumberedPage(
                items = receipts,
                requestedPage = page,
                requestedPerPage = perPage
            )
        }.recoverCatching { throwable ->
            // A 404 means there are no receipts for this page: return an empty page
            if (throwable is HttpException && throwable.code() == 404) {
                // The empty page still reports hasPrevious from page 2 upward, so the caller can step
                // back.
                NumberedPage(
                    items = emptyList(),
                    page = page,
                    perPage = perPage,
                    total = 0,
                    totalPages = 0,
                    hasNext = false,
                    hasPrevious = page > 1
                )
            } else {
                // The kotlinx CancellationException is a subclass of IllegalStateException, so
                // mapError returns it unchanged. The onFailure below can then recognise it and
                // rethrow it.
                throw mapError(throwable)
            }
        }.onFailure { if (it is CancellationException) throw it }

    /**
     * Each null or blank text field falls back to a fixed label, and only receiptUrl may stay
     * null. For example, currency "EUR" with amount "12.50" gives "EUR 12.50", the amount alone
     * gives "12.50", and neither gives "Bedrag onbekend".
     */
    private fun ReceiptDto.toUiModel(): ReceiptUiModel =
        ReceiptUiModel(
            id = id,
            receiptNumber = receiptNumber?.takeIf(String::isNotBlank) ?: "BON-$id",
            dateLabel = date?.takeIf(String::isNotBlank) ?: "Datum onbekend",
            description = description?.takeIf(String::isNotBlank) ?: "Betaling of transactie",
            amountLabel = listOfNotNull(
                currency?.takeIf(String::isNotBlank),
                amount?.takeIf(String::isNotBlank)
            ).joinToString(" ").ifBlank { "Bedrag onbekend" },
            statusLabel = status?.takeIf(String::isNotBlank) ?: "Onbekend",
            receiptUrl = receiptUrl?.takeIf(String::isNotBlank)
        )

    /**
     * Network I/O errors and HTTP 429 get fixed texts. Other HTTP errors carry their status code,
     * for example "Server fout (500)". Existing IllegalStateExceptions are kept as they are.
     */
    private fun mapError(throwable: Throwable): Throwable {
        return when (throwable) {
            is IOException ->
                IllegalStateException("Netwerkfout of server onbereikbaar")

            is HttpException ->
                if (throwable.code() == 429) {
                    IllegalStateException("Te veel verzoeken. Probeer het zo weer.")
                } else {
                    IllegalStateException("Server fout (${throwable.code()})")
                }

            is IllegalStateException ->
                throwable

            else ->
                IllegalStateException(throwable.message ?: "Kon je bonnen niet laden")
        }
    }
}
