/*
 * Wraps the verification API calls in Result values. Each call runs inside runCatching and treats
 * an unsuccessful reply as a failure; the current-user call also fails when the reply has no
 * convertible user. Any failure then goes through mapError, which turns it into an
 * EmailVerificationException with Dutch user-facing text. For HTTP errors, mapError takes the
 * message and code from a JSON error body when one is present.
 */
package com.daltalix.nativeapp.auth.emailverification

import com.daltalix.nativeapp.data.model.AuthUser
import com.daltalix.nativeapp.data.remote.ApiClient
import java.io.IOException
import org.json.JSONObject
import retrofit2.HttpException

class EmailVerificationRepository(
  private val api: EmailVerificationApi = ApiClient.api,
) {
  public suspend fun currentUser(): Result<AuthUser> = runCatching {
    val response = api.currentUser()
    val user = response.user?.toAuthUser()
    if (!response.success || user == null) {
      throw EmailVerificationException(response.message ?: "Verificatie kon niet worden gecontroleerd.")
    }
    user
  }.recoverCatching { throw mapError(it) }

  public suspend fun resend(email: String? = null): Result<ResendVerificationResponse> = runCatching {
    // A null or blank email is sent as null.
    val response = api.resendVerificationEmail(ResendVerificationRequest(email = email?.takeIf { it.isNotBlank() }))
    if (!response.success) {
      throw EmailVerificationException(response.message ?: "Nieuwe link versturen is mislukt.", code = response.error)
    }
    response
  }.recoverCatching { throw mapError(it) }

  // Turns network and HTTP failures into user-facing verification errors.
  private fun mapError(throwable: Throwable): Throwable {
    when (throwable) {
      is EmailVerificationException -> return throwable
      is IOException -> return EmailVerificationException("Netwerkfout of server onbereikbaar.")
      is HttpException -> {
        // A missing error body becomes an empty string, which parseErrorBody maps to no message
        // and no code.
        val body = throwable.response()?.errorBody()?.string().orEmpty()
        val (message, code) = parseErrorBody(body)
        // A server message wins; without one, status 429 gets a wait-before-retrying text and
        // other statuses the generic text.
        return EmailVerificationException(
          message ?: if (throwable.code() == 429) "Wacht even voordat je opnieuw een link aanvraagt." else "Verificatie kon niet worden gecontroleerd.",
          code = code,
        )
      }
      else -> return EmailVerificationException("Verificatie kon niet worden gecontroleerd.")
    }
  }

  private fun parseErrorBody(body: String): Pair<String?, String?> {
    if (body.isBlank()) return null to null
    return runCatching {
      val json = JSONObject(body)
      // optString yields an empty string for absent keys, so blank values become null; malformed
      // JSON falls back to a null pair.
      json.optString("message").takeIf { it.isNotBlank() } to json.optString("error").takeIf { it.isNotBlank() }
    }.getOrDefault(null to null)
  }
}
