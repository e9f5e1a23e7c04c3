/*
 * Retrofit service for three billing endpoints: two GETs keyed by a query id and one POST that
 * sends an upgrade body. Each is a suspend call, and the item lookup and the upgrade creation
 * share one response type.
 */
package com.daltalix.nativeapp.billing

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BillingApi {
    @GET("api/payment-requests/item.php")
    suspend fun getPaymentRequest(
        @Query("invoice_uid") invoiceUid: String
    ): UpgradeRequestResponse

    @GET("api/businesses/subscription.php")
    suspend fun getSubscriptionState(
        @Query("business_id") businessId: String
    ): SubscriptionStateResponse

    @POST("api/businesses/upgrade-request.php")
    suspend fun createUpgradeRequest(
        @Query("business_id") businessId: String,
        @Body request: UpgradeRequestBody
    ): UpgradeRequestResponse
}
