/*
 * Turns a signup draft into a request, sends it through the signup API and converts the reply into
 * a success state carrying a new session. submitSignup builds and checks the call, then routes
 * every failure through mapError, so the Result holds either a Success or a SignupException. HTTP
 * error bodies go through parseErrorBody, which pulls out a message and a per-field error map.
 */
package com.daltalix.nativeapp.auth.signup

import com.daltalix.nativeapp.data.model.Session
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.plans.PlanPricing
import java.io.IOException
import org.json.JSONObject
import retrofit2.HttpException

class SignupRepository(private val api: SignupApi = ApiClient.api) {
    suspend fun submitSignup(draft: SignupDraft): Result<SignupSubmitState.Success> = runCatching {
        val personal = draft.personalAccount
        // Business details are dropped for customer signups, so leftover business input in the
        // draft is never sent; selectedPlan and billingPeriod below are null in that case too.
        val business = draft.business.takeIf { draft.isBusinessSignup }
        val plan = PlanPricing.forTier(draft.selectedPlan)

        val request = SignupRequest(
            signupType = if (draft.isBusinessSignup) "business" else "customer",
            personalAccount = PersonalAccountRequest(
                fullName = personal.fullName.trim(),
                email = personal.email.trim(),
                phone = personal.phone.trim(),
                password = personal.password,
                passwordConfirmation = personal.passwordConfirmation,
            ),
            business = business?.let {
                BusinessSignupRequest(
                    name = it.name.trim(),
                    category = it.category.trim(),
                    description = it.description.trim(),
                    phone = it.phone.trim().ifBlank { null },
                    whatsapp = it.whatsapp.trim().ifBlank { null },
                    email = it.email.trim().ifBlank { null },
                    district = it.district.trim().ifBlank { null },
                    address = it.address.trim().ifBlank { null },
                    openingHours = it.openingHours.trim().ifBlank { null },
                    website = it.website.trim().ifBlank { null },
                )
            },
            selectedPlan = plan.tier.takeIf { draft.isBusinessSignup },
            billingPeriod = draft.billingPeriod.apiValue.takeIf { draft.isBusinessSignup },
            acceptedTerms = draft.acceptedTerms,
            acceptedPrivacy = draft.acceptedPrivacy,
        )

        val response = api.signup(request)
        val user = response.user
        // A reply counts as success only with success true, a user and a non-blank token;
        // otherwise the server message or a default, plus any field errors, become a
        // SignupException that mapError passes through unchanged.
        if (!response.success || user == null || response.token.isNullOrBlank()) {
            throw SignupException(
                response.message ?: "Registratie afronden is niet gelukt.",
                response.fieldErrors.orEmpty(),
            )
        }

        SignupSubmitState.Success(
            session = Session(
                token = response.token,
                user = user.toAuthUser(),
            ),
            hasBusiness = user.hasBusiness,
            redirectType = response.redirectType,
            selectedPlanTier = plan.tier.takeIf { draft.isBusinessSignup },
            billingPeriod = draft.billingPeriod.apiValue.takeIf { draft.isBusinessSignup },
            message = response.message ?: successMessage(plan.tier),
            subscriptionStatus = response.subscriptionStatus,
            verificationStatus = response.verificationStatus,
        )
    }.recoverCatching { throw mapError(it) }

    /**
     * Used only when the server sends no message: the normalized tier "klein" or "middel" gets its
     * own text, and any other tier gets the default.
     */
    private fun successMessage(planTier: String): String {
        return when (PlanPricing.normalizeTier(planTier)) {
            "klein" -> "Uw account en onderneming zijn aangemaakt. Rond de betaling af om Ondernemer volledig te activeren."
            "middel" -> "Uw account en onderneming zijn aangemaakt. Rond de betaling en verificatie af om Professional volledig te activeren."
            else -> "Uw account en onderneming zijn aangemaakt. U bent gestart met Starter en kunt nu uw profiel verder aanvullen."
        }
    }

    /**
     * IOException yields a network message with no field errors, and other exceptions keep their
     * own message when they have one.
     */
    private fun mapError(throwable: Throwable): Throwable {
        return when (throwable) {
            is SignupException -> throwable
            is IOException -> SignupException("Netwerkfout of server onbereikbaar. Uw gegevens blijven bewaard.")
            is HttpException -> {
                // A missing error body becomes an empty string, which parseErrorBody turns into no
                // message and no field errors.
                val body = throwable.response()?.errorBody()?.string().orEmpty()
                val parsed = parseErrorBody(body)
                SignupException(
                    parsed.first ?: "Registratie afronden is niet gelukt. Controleer uw gegevens.",
                    parsed.second,
                )
            }
            else -> SignupException(throwable.message ?: "Registratie afronden is niet gelukt.")
        }
    }

    /**
     * For example, {"message":"Bad","field_errors":{"email":"taken"}} gives ("Bad",
     * {email=taken}), while a body that is not a JSON object gives (null, empty map).
     */
    private fun parseErrorBody(body: String): Pair<String?, Map<String, String>> {
        if (body.isBlank()) return null to emptyMap()
        return try {
            val json = JSONObject(body)
            // A missing or blank message becomes null, so mapError falls back to its default text.
            val message = json.optString("message").takeIf { it.isNotBlank() }
            val errors = mutableMapOf<String, String>()
            val fieldErrors = json.optJSONObject("field_errors")
            if (fieldErrors != null) {
                val keys = fieldErrors.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // optString returns non-string values in their string form, so a numeric field
                    // error still lands in the map.
                    errors[key] = fieldErrors.optString(key)
                }
            }
            message to errors
        } catch (_: Throwable) {
            null to emptyMap()
        }
    }
}
