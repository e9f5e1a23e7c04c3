/*
 * Calls the business-deletion API to load the deletion status, request a deletion and cancel one.
 * Each public method runs its call inside runCatching and throws a BusinessDeleteException with a
 * Dutch user message when the response reports no success. recoverFailure then passes any failure
 * through mapError, so callers receive a Result whose failure is always a BusinessDeleteException.
 * HTTP error bodies are parsed with Gson so that the server's error code and message can still
 * shape what the user sees.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

import com.google.gson.Gson
import com.daltalix.nativeapp.data.remote.ApiClient
import java.io.IOException
import retrofit2.HttpException

class BusinessDeleteRepository(
    private val api: BusinessDeleteApi = ApiClient.api,
) {
    /**
     * Used only by mapError, to parse the body of an HTTP error response.
     */
    private val gson = Gson()

    suspend fun getDeletionStatus(businessId: Long): Result<BusinessDeletionStatus> {
        return runCatching {
            val response = api.getDeletionStatus(businessId)
            // A successful response without data is treated as a failure, and the server's error
            // code is kept as the exception's errorCode.
            if (!response.success || response.data == null) {
                throw BusinessDeleteException(
                    userMessage(response, "Kan status niet laden."),
                    response.error,
                )
            }
            response.data.toDomain()
        }.recoverFailure("Kan status niet laden.")
    }

    suspend fun requestDeletion(
        businessId: Long,
        confirmName: String,
        understandsFreeze: Boolean,
        reason: String,
        businessName: String?,
    ): Result<BusinessDeletionStatus> {
        // The reason is sent only when it is not blank, so an empty or whitespace-only reason
        // becomes null in the request.
        return runCatching {
            val response = api.requestDeletion(
                BusinessDeletionRequest(
                    businessId = businessId,
                    confirmBusinessName = confirmName,
                    understandsFreeze = understandsFreeze,
                    reason = reason.takeIf { it.isNotBlank() },
                ),
            )
            if (!response.success || response.data == null) {
                throw BusinessDeleteException(
                    userMessage(response, "Verwijdering aanvragen is mislukt."),
                    response.error,
                )
            }
            // The action response's data becomes the returned status. It receives businessId and
            // businessName, with an empty string standing in when businessName is null.
            response.data.toStatusFallback(
                businessId = businessId,
                businessName = businessName.orEmpty(),
            )
        }.recoverFailure("Verwijdering aanvragen is mislukt.")
    }

    suspend fun cancelDeletion(businessId: Long): Result<Unit> {
        return runCatching {
            val response = api.cancelDeletion(BusinessDeletionCancelRequest(businessId = businessId))
            // Only the success flag is checked, because no data is needed from a cancel.
            if (!response.success) {
                throw BusinessDeleteException(
                    userMessage(response, "Verwijdering annuleren is mislukt."),
                    response.error,
                )
            }
        }.recoverFailure("Verwijdering annuleren is mislukt.")
    }

    // Replaces any failure with a BusinessDeleteException carrying a user-facing message.
    private fun <T> Result<T>.recoverFailure(defaultMessage: String): Result<T> {
        // A success is returned unchanged, and only a failure is rewrapped.
        val error = exceptionOrNull() ?: return this
        return Result.failure(mapError(error, defaultMessage))
    }

    // Maps HTTP and network errors, using the error body's payload when it can be parsed.
    private fun mapError(error: Throwable, defaultMessage: String): Throwable {
        // Exceptions thrown earlier inside runCatching already carry a specific message, so they
        // pass through unchanged.
        if (error is BusinessDeleteException) return error
        if (error is HttpException) {
            // If the body is missing or does not parse as a status response, payload is null and
            // the fixed messages below are used.
            val payload = error.response()?.errorBody()?.string()?.let { raw ->
                runCatching { gson.fromJson(raw, BusinessDeletionStatusResponse::class.java) }.getOrNull()
            }
            // A 403 ignores the body. A 409 whose body has error "business_frozen" gets the frozen
            // message, and a 409 without a parseable body gets defaultMessage.
            val message = when (error.code()) {
                403 -> "Je hebt geen toegang tot deze onderneming."
                409 -> payload?.let { userMessage(it, defaultMessage) } ?: defaultMessage
                423 -> payload?.let { userMessage(it, "Deze onderneming is bevroren.") } ?: "Deze onderneming is bevroren."
                else -> payload?.let { userMessage(it, defaultMessage) } ?: defaultMessage
            }
            // errorCode is null whenever the body could not be parsed.
            return BusinessDeleteException(message = message, errorCode = payload?.error)
        }
        if (error is IOException) {
            return BusinessDeleteException("Kan status niet laden.")
        }
        return BusinessDeleteException(defaultMessage)
    }

    /**
     * The server message is used only when it is not blank. Otherwise the caller's default message
     * is used.
     */
    private fun userMessage(response: BusinessDeletionStatusResponse, defaultMessage: String): String {
        return when (response.error) {
            "business_frozen" -> "Deze onderneming is bevroren vanwege een verwijderingsaanvraag."
            "active_free_business_exists" -> "Je hebt al een actieve gratis onderneming. Upgrade deze onderneming om haar opnieuw actief te maken."
            "forbidden" -> "Je hebt geen toegang tot deze onderneming."
            else -> response.message?.takeIf { it.isNotBlank() } ?: defaultMessage
        }
    }

    /**
     * Unlike the status variant, this has no "business_frozen" case, so that code falls through to
     * the server's message or the default.
     */
    private fun userMessage(response: BusinessDeletionActionResponse, defaultMessage: String): String {
        return when (response.error) {
            "active_free_business_exists" -> "Je hebt al een actieve gratis onderneming. Upgrade deze onderneming om haar opnieuw actief te maken."
            "forbidden" -> "Je hebt geen toegang tot deze onderneming."
            else -> response.message?.takeIf { it.isNotBlank() } ?: defaultMessage
        }
    }
}
