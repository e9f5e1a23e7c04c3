/*
 * Declares the Retrofit calls behind the business profile dashboard, all suspending. Fetch and
 * update both yield a BusinessProfileResponse, while the photo upload yields its own
 * BusinessProfilePhotoResponse.
 */
package com.daltalix.nativeapp.dashboard.businessprofile

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface BusinessProfileApi {
    /**
     * The id is sent as the business_id query parameter, not in the path.
     */
    @GET("api/dashboard/business-profile/")
    suspend fun getBusinessProfile(
        @Query("business_id") businessId: Long,
    ): BusinessProfileResponse

    @POST("api/dashboard/business-profile/update.php")
    suspend fun updateBusinessProfile(
        @Body request: BusinessProfileUpdateRequest,
    ): BusinessProfileResponse

    /**
     * Multipart form in which the caller must wrap business_id as a RequestBody; the foto part has
     * no name here, so Retrofit takes its form field name from the MultipartBody.Part itself.
     */
    @Multipart
    @POST("api/dashboard/business-profile/photo.php")
    suspend fun uploadBusinessPhoto(
        @Part("business_id") businessId: RequestBody,
        @Part foto: MultipartBody.Part,
    ): BusinessProfilePhotoResponse
}
