/*
 * Fetches the dashboard summary from the API and flattens it into a DashboardSummaryUiModel.
 * getSummary runs the call in runCatching, rejects responses not marked successful, picks a
 * payload and fills in defaults. Any failure then passes through mapError, so callers get a
 * user-facing IllegalStateException, while cancellation is rethrown.
 */
package com.daltalix.nativeapp.dashboard

import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.data.remote.DaltalixApi
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

class DashboardRepository(
    private val api: DaltalixApi = ApiClient.api
) {
    /**
     * Throws only when cancelled: every other failure comes back as Result.failure wrapping an
     * IllegalStateException with a message to show.
     */
    suspend fun getSummary(businessId: String? = null): Result<DashboardSummaryUiModel> {
        return runCatching {
            val response = api.getDashboardSummary(businessId)

            if (!response.success) {
                // error throws an IllegalStateException, which mapError returns unchanged, so the
                // server's own message reaches the caller.
                error(response.message ?: "Kon dashboardoverzicht niet laden")
            }

            // summary is preferred over data; with neither present, a default DTO yields zero
            // counts instead of a failure.
            val summary = response.summary ?: response.data ?: DashboardSummaryDto()

            DashboardSummaryUiModel(
                productsCount = summary.productsCount,
                openOrdersCount = summary.openOrdersCount,
                openBookingsCount = summary.openBookingsCount,
                unreadMessagesCount = summary.unreadMessagesCount,
                revenueCurrency = summary.revenuePreview?.currency ?: "SRD",
                revenueAmount = summary.revenuePreview?.amount ?: 0.0
            )
        }.recoverCatching { throwable ->
            throw mapError(throwable)
        }.onFailure { if (it is CancellationException) throw it }
    }

    /**
     * kotlinx CancellationException extends IllegalStateException, so it takes the pass-through
     * branch unchanged and the onFailure step can still rethrow it.
     */
    private fun mapError(throwable: Throwable): Throwable {
        return when (throwable) {
            is IOException -> IllegalStateException("Netwerkfout of server onbereikbaar")
            is HttpException -> {
                val code = throwable.code()
                when (code) {
                    // Only 429 gets its own text; a 503, for example, becomes "Server fout (503)".
                    429 -> IllegalStateException("Te veel verzoeken. Probeer het zo weer.")
                    else -> IllegalStateException("Server fout ($code)")
                }
            }
            is IllegalStateException -> throwable
            else -> IllegalStateException(throwable.message ?: "Kon dashboardoverzicht niet laden")
        }
    }
}
