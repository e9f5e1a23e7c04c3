/*
 * Declares the Retrofit endpoints for deleting a business. A GET reads the status by the
 * business_id query parameter, and two POSTs send a body to request or cancel deletion.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BusinessDeleteApi {
    @GET("api/dashboard/business-delete/status.php")
    suspend fun getDeletionStatus(@Query("business_id") businessId: Long): BusinessDeletionStatusResponse

    @POST("api/dashboard/business-delete/request.php")
    suspend fun requestDeletion(@Body request: BusinessDeletionRequest): BusinessDeletionActionResponse

    @POST("api/dashboard/business-delete/cancel.php")
    suspend fun cancelDeletion(@Body request: BusinessDeletionCancelRequest): BusinessDeletionActionResponse
}
