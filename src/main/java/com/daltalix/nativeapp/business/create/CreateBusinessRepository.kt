/*
 * Wraps the create-business API calls in Kotlin Result values. Unsuccessful response envelopes and
 * thrown errors become CreateBusinessException, which carries a message, an optional error code
 * and per-field errors. getEligibility and createBusiness send every failure through mapError, and
 * mapError parses the JSON body of HTTP errors with parseErrorBody. getPlanCatalog instead
 * replaces failures and empty lists with fallbackPlanOptions; the eligibility argument is used
 * only for that fallback.
 */
package com.daltalix.nativeapp.business.create

import com.daltalix.nativeapp.data.remote.ApiClient
import java.io.IOException
import org.json.JSONObject
import retrofit2.HttpException

class CreateBusinessRepository(
    private val api: CreateBusinessApi = ApiClient.api,
) {
    suspend fun getEligibility(): Result<CreateBusinessEligibility> = runCatching {
        val response = api.getEligibility()
        // error() throws IllegalStateException, which mapError's else branch turns into a
        // CreateBusinessException with the same message.
        if (!response.success) {
            error(response.message ?: "Kan ondernemersrechten niet laden.")
        }
        // A successful envelope without data still yields an eligibility, built from the message
        // alone.
        response.data?.toDomain() ?: CreateBusinessEligibility(
            message = response.message,
        )
    }.recoverCatching { error ->
        throw mapError(error)
    }

    suspend fun getPlanCatalog(eligibility: CreateBusinessEligibility): Result<List<BusinessPlanOption>> = runCatching {
        val response = api.getPlanCatalog()
        if (!response.success) {
            error(response.message ?: "Kan pakketten niet laden.")
        }
        // Plans are read from data.plans first and then from top-level plans, so both envelope
        // shapes are accepted.
        val plans = response.data?.plans ?: response.plans.orEmpty()
        plans.map(BusinessPlanOptionDto::toDomain)
            .ifEmpty { fallbackPlanOptions(eligibility) }
    }.recoverCatching {
        // Any failure falls back to the locally known plans.
        fallbackPlanOptions(eligibility)
    }

    suspend fun createBusiness(form: CreateBusinessFormState): Result<CreateBusinessSubmitSuccess> = runCatching {
        val response = api.createBusiness(form.toRequest())
        val createdData = response.data
        // A success flag without data is treated as a failure, so a success Result always holds a
        // created result.
        if (response.success && createdData != null) {
            CreateBusinessSubmitSuccess(
                result = createdData.toDomain(),
                message = response.message ?: "Je onderneming is aangemaakt.",
            )
        } else {
            // The message prefers the server message, then the error code, then a default; the
            // code field keeps the raw error.
            throw CreateBusinessException(
                message = response.message ?: response.error ?: "Onderneming aanmaken is niet gelukt.",
                fieldErrors = response.fieldErrors.orEmpty(),
                code = response.error,
            )
        }
    }.recoverCatching { error ->
        throw mapError(error)
    }

    /**
     * Required fields are trimmed but sent even when blank, while blank optional fields become
     * null (an email of "  " is sent as null).
     */
    private fun CreateBusinessFormState.toRequest(): CreateBusinessRequest =
        CreateBusinessRequest(
            business = CreateBusinessRequestBusiness(
                name = name.trim(),
                type = type.trim(),
                description = description.trim(),
                phone = phone.trim(),
                whatsapp = whatsapp.trim().takeIf { it.isNotBlank() },
                email = email.trim().takeIf { it.isNotBlank() },
                district = district.trim(),
                address = address.trim().takeIf { it.isNotBlank() },
                openingHours = openingHours.trim().takeIf { it.isNotBlank() },
                websiteOrSocial = websiteOrSocial.trim().takeIf { it.isNotBlank() },
            ),
            packageKey = selectedPackage.trim(),
            billing = billingCycle.trim(),
            acceptedTerms = acceptedTerms,
            acceptedPrivacy = acceptedPrivacy,
        )

    /**
     * CreateBusinessException is matched first so exceptions already built in createBusiness keep
     * their field errors.
     */
    private fun mapError(error: Throwable): Throwable = when (error) {
        is CreateBusinessException -> error
        is IOException -> CreateBusinessException("Kan onderneming niet aanmaken. Probeer het opnieuw.")
        is HttpException -> {
            // A missing response or error body becomes an empty string, which parseErrorBody turns
            // into an empty result.
            val body = error.response()?.errorBody()?.string().orEmpty()
            val parsed = parseErrorBody(body)
            CreateBusinessException(
                message = parsed.message
                    ?: if (error.code() == 403) {
                        "Je hebt geen toegang om dit te doen."
                    } else {
                        "Onderneming aanmaken is niet gelukt."
                    },
                fieldErrors = parsed.fieldErrors,
                code = parsed.error,
            )
        }
        else -> CreateBusinessException(error.message ?: "Onderneming aanmaken is niet gelukt.")
    }

    private fun parseErrorBody(body: String): ParsedCreateBusinessError {
        if (body.isBlank()) return ParsedCreateBusinessError()
        // Malformed JSON is caught here, so a bad body gives an empty parse instead of replacing
        // the HTTP error.
        return runCatching {
            val root = JSONObject(body)
            val fieldErrors = buildMap {
                root.optJSONObject("field_errors")?.let { json ->
                    val keys = json.keys()
                    while (keys.hasNext()) {
                        val field = keys.next()
                        // optString turns non-string values into their string form, so each field
                        // maps to exactly one message.
                        put(field, json.optString(field))
                    }
                }
            }
            ParsedCreateBusinessError(
                message = root.optString("message").takeIf(String::isNotBlank),
                error = root.optString("error").takeIf(String::isNotBlank),
                fieldErrors = fieldErrors,
            )
        }.getOrElse { ParsedCreateBusinessError() }
    }
}
