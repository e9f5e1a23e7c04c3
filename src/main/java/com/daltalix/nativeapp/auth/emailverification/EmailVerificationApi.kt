/*
 * Retrofit calls to read the signed-in user and to request a new verification email.
 */
package com.daltalix.nativeapp.auth.emailverification

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface EmailVerificationApi {
  /**
   * Absolute URLs in these annotations override any base URL of the Retrofit instance.
   */
  @GET("https://app.example/api/me.php")
  public suspend fun currentUser(): CurrentUserVerificationResponse

  @POST("https://app.example/api/auth/email-verification/resend.php")
  public suspend fun resendVerificationEmail(@Body request: ResendVerificationRequest = ResendVerificationRequest()): ResendVerificationResponse
}
