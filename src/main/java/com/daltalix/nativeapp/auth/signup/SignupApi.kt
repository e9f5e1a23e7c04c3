/*
 * Retrofit call posting a SignupRequest body, suspending until the response decodes.
 */
package com.daltalix.nativeapp.auth.signup

import retrofit2.http.Body
import retrofit2.http.POST

interface SignupApi {
    @POST("api/signup/complete.php")
    suspend fun signup(
        @Body request: SignupRequest,
    ): SignupResponse
}
