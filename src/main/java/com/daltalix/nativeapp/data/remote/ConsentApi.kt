/*
 * Retrofit interface posting a consent request body to the current user's consent endpoint and
 * decoding the reply.
 */
package com.daltalix.nativeapp.data.remote

import com.daltalix.nativeapp.onboarding.consent.ConsentRequest
import com.daltalix.nativeapp.onboarding.consent.ConsentResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface ConsentApi {
    @POST("api/me/consent")
    suspend fun submitConsent(@Body request: ConsentRequest): ConsentResponse
}
