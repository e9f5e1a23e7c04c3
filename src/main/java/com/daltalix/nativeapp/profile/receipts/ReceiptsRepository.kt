/*
 * Loads the user's receipts from ReceiptsApi, maps them to ReceiptUiModel with Dutch fallback
 * labels, and returns a Result: a 404 gives an empty list, and other failures carry a message for
 * display.
 */
package com.daltalix.nativeapp.profile.receipts

import com.daltalix.nativeapp.data.remote.ApiClient
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

class ReceiptsRepository(
    private val api: ReceiptsApi = ApiClient.api
) {
    suspend fun getMyReceipts(): Result<List<ReceiptUiModel>> = runCatching {
        val response = api.getMyReceipts()
        // error() throws IllegalStateException, which mapError passes through unchanged, so the
        // server's message (or the default) reaches the UI.
        if (!response.success) error(response.message ?: "Kon je bonnen niet laden")
        response.data.orEmpty().map { receipt -> receipt.toUiModel() }
    }.recoverCatching { throwable ->
        if (throwable is HttpException && throwable.code() == 404) {
            emptyList()
        } else {
            // CancellationException extends IllegalStateException, so mapError returns it as is
            // and the trailing onFailure rethrows it.
            throw mapError(throwable)
        }
    }.onFailure { if (it is CancellationException) throw it }

    private fun ReceiptDto.toUiModel(): ReceiptUiModel {
        // E.g. currency "EUR" and amount "12,50" give "EUR 12,50"; a blank part is dropped, and if
        // both are missing the label is "Bedrag onbekend".
        val total = listOfNotNull(
            currency?.takeIf { it.isNotBlank() },
            amount?.takeIf { it.isNotBlank() }
        ).joinToString(" ").ifBlank { "Bedrag onbekend" }

        return ReceiptUiModel(
            id = id,
            receiptNumber = receiptNumber.orEmpty().ifBlank { "BON-$id" },
            dateLabel = date?.takeIf { it.isNotBlank() } ?: "Datum onbekend",
            description = description?.takeIf { it.isNotBlank() } ?: "Betaling of transactie",
            amountLabel = total,
            statusLabel = status?.takeIf { it.isNotBlank() } ?: "Onbekend",
            receiptUrl = receiptUrl?.takeIf { it.isNotBlank() }
        )
    }

    private fun mapError(throwable: Throwable): Throwable = when (throwable) {
        is IOException -> IllegalStateException("Netwerkfout of server onbereikbaar")
        is HttpException -> IllegalStateException("Server fout (${throwable.code()})")
        is IllegalStateException -> throwable
        else -> IllegalStateException(throwable.message ?: "Kon je bonnen niet laden")
    }
}
