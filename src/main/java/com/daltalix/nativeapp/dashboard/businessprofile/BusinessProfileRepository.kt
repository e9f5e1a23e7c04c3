/*
 * Wraps the business profile API calls so each returns a Result of form state instead of throwing.
 * Each call runs inside runCatching and treats a reply with success false or no data as a failure.
 * It maps the DTO to form state, then passes the result through mapError. Failures leave mapError
 * as IllegalStateException or BusinessProfileFieldException, each with a readable message.
 */
package com.daltalix.nativeapp.dashboard.businessprofile

import com.daltalix.nativeapp.data.remote.ApiClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import java.io.IOException

class BusinessProfileRepository(
    private val api: BusinessProfileApi = ApiClient.api
) {

    suspend fun getProfile(businessId: Long): Result<BusinessProfileFormState> {
        return runCatching {
            val response = api.getBusinessProfile(businessId)
            if (!response.success || response.data == null) {
                throw IllegalStateException(response.message ?: "Bedrijfsprofiel laden mislukt")
            }
            // Only the load path forwards server fieldErrors into the state; save and upload
            // results start with no errors.
            response.data.toFormState(response.fieldErrors.orEmpty())
        }.mapError()
    }

    suspend fun updateProfile(form: BusinessProfileFormState): Result<BusinessProfileFormState> {
        return runCatching {
            val response = api.updateBusinessProfile(form.toUpdateRequest())
            if (!response.success || response.data == null) {
                // A failed save keeps the server's per-field errors in the exception, so callers
                // can read more than the message.
                throw BusinessProfileFieldException(
                    message = response.message ?: "Opslaan is mislukt.",
                    fieldErrors = response.fieldErrors.orEmpty()
                )
            }
            response.data.toFormState()
        }.mapError()
    }

    suspend fun uploadPhoto(
        businessId: Long,
        photo: MultipartBody.Part
    ): Result<BusinessProfileFormState> {
        return runCatching {
            val response = api.uploadBusinessPhoto(
                businessId = businessId.toString()
                    .toRequestBody("text/plain".toMediaTypeOrNull()),
                foto = photo
            )
            if (!response.success || response.data == null) {
                throw IllegalStateException(response.message ?: "Bedrijfsfoto uploaden is mislukt.")
            }
            response.data.toFormState()
        }.mapError()
    }

    /**
     * recoverCatching rethrows inside, so the result stays a failure but may carry a replaced
     * exception. Field and state errors pass through unchanged, and network errors become a
     * generic text. HTTP errors show the status, e.g. 500 becomes "Server fout (500)".
     */
    private fun <T> Result<T>.mapError(): Result<T> = recoverCatching { throwable ->
        when (throwable) {
            is BusinessProfileFieldException -> throw throwable
            is IOException -> throw IllegalStateException("Netwerkfout of server onbereikbaar")
            is HttpException -> throw IllegalStateException("Server fout (${throwable.code()})")
            is IllegalStateException -> throw throwable
            else -> throw IllegalStateException(throwable.message ?: "Bedrijfsprofiel laden mislukt")
        }
    }
}
