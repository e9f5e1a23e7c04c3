/*
 * Declares the Retrofit calls behind billing: reading a business's billing status, posting a
 * handling request as a converter-serialized body, and uploading a payment report as a multipart
 * form with an optional proof file. Each call is a suspend function, so it must run inside a
 * coroutine and throws instead of returning on HTTP or network failure. The absolute URLs override
 * any base URL set on the Retrofit instance.
 */
package com.daltalix.nativeapp.dashboard.billing

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface DashboardBillingApi {
    @GET("https://app-backend.example/api/billing/status.php")
    suspend fun getBillingStatus(
        @Query("business_id") businessId: Long
    ): BillingStatusResponse

    @POST("https://app-backend.example/api/billing/handling-request.php")
    suspend fun submitHandlingRequest(
        @Body request: BillingHandlingRequestBody
    ): BillingActionResponse

    @Multipart
    @POST("https://app-backend.example/api/billing/payment-report.php")
    suspend fun submitPaymentReport(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Part("business_id") businessId: RequestBody,
        @Part("invoice_id") invoiceId: RequestBody,
        @Part("handling_request_uid") handlingRequestUid: RequestBody,
        @Part("payment_date") paymentDate: RequestBody,
        @Part("payment_method") paymentMethod: RequestBody,
        @Part("payment_reference") paymentReference: RequestBody?,
        @Part("customer_note") customerNote: RequestBody?,
        @Part proofFile: MultipartBody.Part?
    ): BillingActionResponse
}
