/*
 * Retrofit suspend GET for revenue stats; Retrofit leaves a null currency or businessId out of the
 * query string entirely.
 */
package com.daltalix.nativeapp.dashboard.revenue

import retrofit2.http.GET
import retrofit2.http.Query

interface RevenueStatsApi {
    @GET("api/me/revenue-stats.php")
    suspend fun getRevenueStats(
        @Query("view") view: String,
        @Query("period") period: String,
        @Query("currency") currency: String? = null,
        @Query("business_id") businessId: String? = null
    ): RevenueStatsResponse
}
