package com.daltalix.nativeapp.profile.receipts

import retrofit2.http.GET
import retrofit2.http.Query

interface ReceiptsApi {
    /**
     * Retrofit leaves a null page or perPage out of the query string, so the server's paging
     * defaults apply.
     */
    @GET("api/me/receipts.php")
    suspend fun getMyReceipts(
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null
    ): ReceiptsResponse
}
