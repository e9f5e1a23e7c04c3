/*
 * Fetches revenue statistics from the API and maps a successful reply into a payload. Failures
 * come back inside a Result, with IO, HTTP and other errors turned into IllegalStateException
 * messages in Dutch.
 */
package com.daltalix.nativeapp.dashboard.revenue

import com.daltalix.nativeapp.data.remote.ApiClient
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

class RevenueStatsRepository(
    private val api: RevenueStatsApi = ApiClient.api,
    private val mapper: RevenueStatsMapper = RevenueStatsMapper()
) {
    suspend fun getRevenueStats(
        viewMode: RevenueViewMode,
        period: RevenuePeriod,
        currency: String,
        businessId: String? = null
    ): Result<RevenueStatsPayload> = runCatching {
        val response = api.getRevenueStats(
            view = mapViewModeToApi(viewMode),
            period = mapPeriodToApi(period),
            currency = currency.takeIf { viewMode == RevenueViewMode.ADVANCED },
            businessId = businessId
        )
        // The success flag defaults to false, so a reply without it fails too; error() throws an
        // IllegalStateException, which keeps the server message through mapError.
        if (!response.success) {
            error(response.message ?: "De financiele gegevens konden niet worden geladen.")
        }
        mapper.map(
            response = response,
            requestedViewMode = viewMode,
            requestedPeriod = period,
            requestedCurrency = currency
        )
    }.recoverCatching { throwable ->
        throw mapError(throwable)
    }.onFailure { if (it is CancellationException) throw it }

    /**
     * A coroutine CancellationException is an IllegalStateException, so it passes through
     * unchanged here and onFailure then rethrows it.
     */
    private fun mapError(throwable: Throwable): Throwable = when (throwable) {
        is IOException -> IllegalStateException("Netwerkfout of server onbereikbaar")
        is HttpException -> IllegalStateException("De financiele gegevens konden niet worden geladen.")
        is IllegalStateException -> throwable
        else -> IllegalStateException(throwable.message ?: "De financiele gegevens konden niet worden geladen.")
    }
}
