/*
 * Wraps the billing API calls for the dashboard and turns every outcome into a Kotlin Result. Each
 * suspend function calls the API inside runCatching and throws a BillingException when the
 * response envelope reports no success. Any failure then passes through mapError, so a failed
 * Result always holds a BillingException with a user-facing Dutch message and, when known, an
 * error code.
 */
package com.daltalix.nativeapp.dashboard.billing

import com.daltalix.nativeapp.data.remote.ApiClient
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.HttpException

class BillingRepository(
    private val api: DashboardBillingApi = ApiClient.api,
) {
    /**
     * Succeeds only when the envelope has success set and non-null data; fallbackBusiness is
     * handed to toContent to build the UI content.
     */
    suspend fun loadStatus(businessId: Long, fallbackBusiness: BillingBusiness): Result<BillingUiState.Content> =
        runCatching {
            val response = api.getBillingStatus(businessId)
            // A successful envelope without data is also treated as a load failure, so toContent
            // is never reached with null.
            if (!response.success || response.data == null) {
                throw BillingException(
                    message = response.message ?: "Billing kon niet worden geladen.",
                    code = response.error,
                )
            }
            response.data.toContent(fallbackBusiness)
        }.recoverCatching { throwable ->
            throw throwable.mapError("Billing kon niet worden geladen.")
        }

    suspend fun createHandlingRequest(
        businessId: Long,
        invoiceId: Long,
        method: BillingHandlingMethod,
    ): Result<Unit> =
        runCatching {
            // The handling method is sent by its apiValue, not its enum name.
            val response = api.submitHandlingRequest(
                BillingHandlingRequestBody(
                    businessId = businessId,
                    invoiceId = invoiceId,
                    handlingMethod = method.apiValue,
                ),
            )
            if (!response.success) {
                throw BillingException(
                    message = response.message ?: "Aanvraag kon niet worden verstuurd.",
                    code = response.error,
                )
            }
        }.recoverCatching { throwable ->
            throw throwable.mapError("Aanvraag kon niet worden verstuurd.")
        }

    @Suppress("LongParameterList")
    suspend fun submitPaymentReport(
        businessId: Long,
        invoiceId: Long,
        handlingRequestUid: String,
        form: PaymentReportFormState,
        proofBytes: ByteArray?,
        idempotencyKey: String,
    ): Result<Unit> = runCatching {
        val textType = "text/plain".toMediaType()
        // The proof part is added only when bytes exist. Its filename falls back to
        // "betaalbewijs", and a null MIME type leaves the part body without a media type.
        val proofPart = proofBytes?.let { bytes ->
            MultipartBody.Part.createFormData(
                name = "proof_file",
                filename = form.proofFileName ?: "betaalbewijs",
                body = bytes.toRequestBody(form.proofMimeType?.toMediaType()),
            )
        }
        // Every text field is sent as a text/plain part. Reference and note are trimmed, while
        // date and method are sent unchanged. The idempotency key is passed through as given.
        val response = api.submitPaymentReport(
            idempotencyKey = idempotencyKey,
            businessId = businessId.toString().toRequestBody(textType),
            invoiceId = invoiceId.toString().toRequestBody(textType),
            handlingRequestUid = handlingRequestUid.toRequestBody(textType),
            paymentDate = form.paymentDate.toRequestBody(textType),
            paymentMethod = form.paymentMethod.apiValue.toRequestBody(textType),
            paymentReference = form.paymentReference.trim().toRequestBody(textType),
            customerNote = form.customerNote.trim().toRequestBody(textType),
            proofFile = proofPart,
        )
        if (!response.success) {
            throw BillingException(
                message = response.message ?: "Uploaden is mislukt. Probeer opnieuw.",
                code = response.error,
            )
        }
    }.recoverCatching { throwable ->
        throw throwable.mapError("Uploaden is mislukt. Probeer opnieuw.")
    }
}

/**
 * Every branch returns a BillingException. An existing one is rebuilt with its own message (or the
 * fallback) and its code, and an IOException gets the fallback with no code.
 */
private fun Throwable.mapError(fallback: String): Throwable =
    when (this) {
        is BillingException -> BillingException(message ?: fallback, code)
        is IOException -> BillingException(fallback)
        is HttpException -> {
            // A missing or non-JSON error body leaves parsed null, which gives a null code and the
            // fallback message. For example, {"error":"forbidden"} maps to the access message,
            // while {"error":"x","message":"Y"} yields "Y".
            val parsed = runCatching { JSONObject(response()?.errorBody()?.string().orEmpty()) }.getOrNull()
            val code = parsed?.optString("error")?.takeIf { it.isNotBlank() }
            val message = when (code) {
                "duplicate_request" -> "Er bestaat al een aanvraag voor deze factuur."
                "no_open_invoice" -> "Er is geen openstaande factuur."
                "forbidden" -> "U heeft geen toegang tot deze billing."
                "invalid_file" -> "Dit betaalbewijs kan niet worden gebruikt."
                "email_not_verified" -> "Verifieer eerst uw e-mailadres."
                else -> parsed?.optString("message")?.takeIf { it.isNotBlank() } ?: fallback
            }
            // The parsed code is kept even when it is not one of the listed values.
            BillingException(message, code)
        }
        else -> BillingException(message ?: fallback)
    }
