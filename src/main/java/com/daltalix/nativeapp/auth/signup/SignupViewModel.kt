/*
 * Runs a multi-step signup wizard: one StateFlow of SignupUiState holds the current route, the
 * draft, per-field errors and the submit state. Every draft edit goes through updateDraft, which
 * copies the fields into SavedStateHandle so that a recreated model restores them in restoreDraft.
 * The continue methods validate their own step and pick the next route; returnToReviewAfterEdit
 * lets a step opened from Review jump back there. submitSignup checks all steps again, sends the
 * draft through the repository, and on success wipes the saved keys and the in-memory password
 * fields.
 */
package com.daltalix.nativeapp.auth.signup

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.plans.BillingPeriod
import com.daltalix.nativeapp.plans.PlanPricing
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SignupViewModel(
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {
    /**
     * Built directly here, not passed in, so every model instance gets its own repository.
     */
    private val repository = SignupRepository()
    /**
     * The route name saved by goTo is read back; a missing key or a name that no longer matches a
     * SignupRoute constant falls back to Type. The draft is rebuilt from the saved keys at the
     * same time.
     */
    private val _uiState = MutableStateFlow(
        SignupUiState(
            route = savedStateHandle.get<String>(KEY_ROUTE)
                ?.let { routeName -> runCatching { SignupRoute.valueOf(routeName) }.getOrNull() }
                ?: SignupRoute.Type,
            draft = restoreDraft()
        )
    )
    val uiState: StateFlow<SignupUiState> = _uiState.asStateFlow()

    /**
     * Choosing a type always restarts the flow at Personal and drops any pending return to Review.
     */
    fun selectSignupType(type: SignupType) {
        updateDraft { copy(signupType = type) }
        goTo(SignupRoute.Personal, clearReturnToReview = true)
    }

    /**
     * The route is written to SavedStateHandle as well as to the state, so a restored model
     * reopens the same step. Errors from the previous step are cleared. The return-to-Review flag
     * is kept unless the caller asks to clear it.
     */
    fun goTo(route: SignupRoute, clearReturnToReview: Boolean = false) {
        savedStateHandle[KEY_ROUTE] = route.name
        _uiState.update { state ->
            state.copy(
                route = route,
                fieldErrors = emptyMap(),
                returnToReviewAfterEdit = if (clearReturnToReview) false else state.returnToReviewAfterEdit
            )
        }
    }

    /**
     * Sets returnToReviewAfterEdit so that the target step's continue method goes back to Review
     * instead of moving forward through the remaining steps.
     */
    fun editFromReview(route: SignupRoute) {
        savedStateHandle[KEY_ROUTE] = route.name
        _uiState.update { state ->
            state.copy(route = route, fieldErrors = emptyMap(), returnToReviewAfterEdit = true)
        }
    }

    fun updateFullName(value: String) = updatePersonal { copy(fullName = value) }
    fun updateEmail(value: String) = updatePersonal { copy(email = value) }
    fun updatePhone(value: String) = updatePersonal { copy(phone = value) }
    fun updatePassword(value: String) = updatePersonal { copy(password = value) }
    fun updatePasswordConfirmation(value: String) = updatePersonal { copy(passwordConfirmation = value) }

    fun updateBusinessName(value: String) = updateBusiness { copy(name = value) }
    fun updateBusinessCategory(value: String) = updateBusiness { copy(category = value) }
    fun updateBusinessDescription(value: String) = updateBusiness { copy(description = value) }
    fun updateBusinessPhone(value: String) = updateBusiness { copy(phone = value) }
    fun updateBusinessWhatsapp(value: String) = updateBusiness { copy(whatsapp = value) }
    fun updateBusinessEmail(value: String) = updateBusiness { copy(email = value) }
    fun updateBusinessDistrict(value: String) = updateBusiness { copy(district = value) }
    fun updateBusinessAddress(value: String) = updateBusiness { copy(address = value) }
    fun updateBusinessOpeningHours(value: String) = updateBusiness { copy(openingHours = value) }
    fun updateBusinessWebsite(value: String) = updateBusiness { copy(website = value) }

    /**
     * The tier is normalized on the way in, so the draft and the saved state only ever hold
     * PlanPricing's normalized form.
     */
    fun updateSelectedPlanTier(value: String) {
        updateDraft { copy(selectedPlan = PlanPricing.normalizeTier(value)) }
    }

    fun updateBillingPeriod(value: BillingPeriod) {
        updateDraft { copy(billingPeriod = value) }
    }

    fun updateAcceptedTerms(value: Boolean) {
        updateDraft { copy(acceptedTerms = value) }
    }

    fun updateAcceptedPrivacy(value: Boolean) {
        updateDraft { copy(acceptedPrivacy = value) }
    }

    /**
     * Errors are stored before the early return so the screen can show them; on success goTo
     * clears them again. Example: flag set leads to Review with the flag cleared; flag unset on a
     * business signup leads to Business; flag unset otherwise leads to Review, skipping the
     * business and package steps.
     */
    fun continueFromPersonal(): Boolean {
        val errors = validatePersonal(_uiState.value.draft.personalAccount)
        _uiState.update { it.copy(fieldErrors = errors) }
        if (errors.isNotEmpty()) return false

        val state = _uiState.value
        val nextRoute = when {
            state.returnToReviewAfterEdit -> SignupRoute.Review
            state.draft.isBusinessSignup -> SignupRoute.Business
            else -> SignupRoute.Review
        }
        goTo(nextRoute, clearReturnToReview = state.returnToReviewAfterEdit)
        return true
    }

    /**
     * Without the flag the flow moves on to Package; with it the flow returns to Review and the
     * flag is cleared.
     */
    fun continueFromBusiness(): Boolean {
        val errors = validateBusiness(_uiState.value.draft.business)
        _uiState.update { it.copy(fieldErrors = errors) }
        if (errors.isNotEmpty()) return false

        val state = _uiState.value
        goTo(
            if (state.returnToReviewAfterEdit) SignupRoute.Review else SignupRoute.Package,
            clearReturnToReview = state.returnToReviewAfterEdit
        )
        return true
    }

    /**
     * Package is the last step before Review, so the flag is always cleared here.
     */
    fun continueFromPackage(): Boolean {
        val errors = validatePlan(_uiState.value.draft)
        _uiState.update { it.copy(fieldErrors = errors) }
        if (errors.isNotEmpty()) return false

        goTo(SignupRoute.Review, clearReturnToReview = true)
        return true
    }

    /**
     * The draft is captured before the coroutine starts, so edits made while the request is
     * running are not part of what gets submitted.
     */
    fun submitSignup() {
        val current = _uiState.value
        val draft = current.draft
        // Only a Loading state blocks a new submit; Idle, Error and a finished result all allow
        // another try.
        if (current.submitState is SignupSubmitState.Loading) return

        // All steps are checked again here, because saved state or editing from Review can skip
        // the per-step checks.
        val reviewErrors = validateReview(draft)
        if (reviewErrors.isNotEmpty()) {
            _uiState.update { it.copy(fieldErrors = reviewErrors) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(submitState = SignupSubmitState.Loading, fieldErrors = emptyMap()) }
            // The success value becomes submitState directly, and the route moves to Finish.
            repository.submitSignup(draft).fold(
                onSuccess = { result ->
                    clearPersistedSignupState()
                    _uiState.update {
                        // Passwords are blanked in memory, and clearPersistedSignupState has
                        // removed the saved copies of the other fields, so a later restore starts
                        // with an empty draft.
                        it.copy(
                            submitState = result,
                            route = SignupRoute.Finish,
                            draft = it.draft.copy(
                                personalAccount = it.draft.personalAccount.copy(
                                    password = "",
                                    passwordConfirmation = ""
                                )
                            ),
                            fieldErrors = emptyMap(),
                            returnToReviewAfterEdit = false
                        )
                    }
                },
                onFailure = { error ->
                    val signupError = error as? SignupException
                    _uiState.update {
                        // The route does not change on failure, so the user stays on the current
                        // step. The message comes from the SignupException, then from any other
                        // throwable, then from the fixed fallback text. Field errors are only
                        // filled in for a SignupException.
                        it.copy(
                            submitState = SignupSubmitState.Error(
                                message = signupError?.message ?: error.message
                                    ?: "Registratie afronden is niet gelukt.",
                                fieldErrors = signupError?.fieldErrors.orEmpty()
                            ),
                            fieldErrors = signupError?.fieldErrors.orEmpty()
                        )
                    }
                }
            )
        }
    }

    /**
     * Lets each personal-field setter change one field while the edit still goes through
     * updateDraft's persistence and error reset.
     */
    private fun updatePersonal(transform: PersonalAccountDraft.() -> PersonalAccountDraft) {
        updateDraft { copy(personalAccount = personalAccount.transform()) }
    }

    private fun updateBusiness(transform: BusinessDraft.() -> BusinessDraft) {
        updateDraft { copy(business = business.transform()) }
    }

    /**
     * MutableStateFlow.update may run this lambda more than once if another update happens at the
     * same time; persistDraft then just writes the same values again. Every edit clears
     * fieldErrors. An Error submit state goes back to Idle, but Loading or a finished result stays
     * as it is.
     */
    private fun updateDraft(transform: SignupDraft.() -> SignupDraft) {
        _uiState.update { state ->
            val updatedDraft = state.draft.transform()
            persistDraft(updatedDraft)
            // Editing the draft dismisses a previous submit error.
            state.copy(
                draft = updatedDraft,
                submitState = if (state.submitState is SignupSubmitState.Error) SignupSubmitState.Idle else state.submitState,
                fieldErrors = emptyMap()
            )
        }
    }

    /**
     * Missing keys become empty strings or false. An unknown signupType name becomes null. Plan
     * tier and billing period are passed, possibly null, to normalizeTier and BillingPeriod.from.
     * Password fields are not read, so they take PersonalAccountDraft's defaults.
     */
    private fun restoreDraft(): SignupDraft {
        return SignupDraft(
            signupType = savedStateHandle.get<String>(KEY_SIGNUP_TYPE)
                ?.let { value -> runCatching { SignupType.valueOf(value) }.getOrNull() },
            personalAccount = PersonalAccountDraft(
                fullName = savedStateHandle[KEY_FULL_NAME] ?: "",
                email = savedStateHandle[KEY_EMAIL] ?: "",
                phone = savedStateHandle[KEY_PHONE] ?: ""
            ),
            business = BusinessDraft(
                name = savedStateHandle[KEY_BUSINESS_NAME] ?: "",
                category = savedStateHandle[KEY_BUSINESS_CATEGORY] ?: "",
                description = savedStateHandle[KEY_BUSINESS_DESCRIPTION] ?: "",
                phone = savedStateHandle[KEY_BUSINESS_PHONE] ?: "",
                whatsapp = savedStateHandle[KEY_BUSINESS_WHATSAPP] ?: "",
                email = savedStateHandle[KEY_BUSINESS_EMAIL] ?: "",
                district = savedStateHandle[KEY_BUSINESS_DISTRICT] ?: "",
                address = savedStateHandle[KEY_BUSINESS_ADDRESS] ?: "",
                openingHours = savedStateHandle[KEY_BUSINESS_OPENING_HOURS] ?: "",
                website = savedStateHandle[KEY_BUSINESS_WEBSITE] ?: ""
            ),
            selectedPlan = PlanPricing.normalizeTier(savedStateHandle[KEY_SELECTED_PLAN_TIER]),
            billingPeriod = BillingPeriod.from(savedStateHandle[KEY_BILLING_PERIOD]),
            acceptedTerms = savedStateHandle[KEY_ACCEPTED_TERMS] ?: false,
            acceptedPrivacy = savedStateHandle[KEY_ACCEPTED_PRIVACY] ?: false
        )
    }

    /**
     * Mirrors every draft field except the two password fields. A null signupType is stored as
     * null. The billing period is stored as its apiValue, which restoreDraft turns back into a
     * value through BillingPeriod.from.
     */
    private fun persistDraft(draft: SignupDraft) {
        savedStateHandle[KEY_SIGNUP_TYPE] = draft.signupType?.name
        savedStateHandle[KEY_FULL_NAME] = draft.personalAccount.fullName
        savedStateHandle[KEY_EMAIL] = draft.personalAccount.email
        savedStateHandle[KEY_PHONE] = draft.personalAccount.phone

        savedStateHandle[KEY_BUSINESS_NAME] = draft.business.name
        savedStateHandle[KEY_BUSINESS_CATEGORY] = draft.business.category
        savedStateHandle[KEY_BUSINESS_DESCRIPTION] = draft.business.description
        savedStateHandle[KEY_BUSINESS_PHONE] = draft.business.phone
        savedStateHandle[KEY_BUSINESS_WHATSAPP] = draft.business.whatsapp
        savedStateHandle[KEY_BUSINESS_EMAIL] = draft.business.email
        savedStateHandle[KEY_BUSINESS_DISTRICT] = draft.business.district
        savedStateHandle[KEY_BUSINESS_ADDRESS] = draft.business.address
        savedStateHandle[KEY_BUSINESS_OPENING_HOURS] = draft.business.openingHours
        savedStateHandle[KEY_BUSINESS_WEBSITE] = draft.business.website

        savedStateHandle[KEY_SELECTED_PLAN_TIER] = draft.selectedPlan
        savedStateHandle[KEY_BILLING_PERIOD] = draft.billingPeriod.apiValue
        savedStateHandle[KEY_ACCEPTED_TERMS] = draft.acceptedTerms
        savedStateHandle[KEY_ACCEPTED_PRIVACY] = draft.acceptedPrivacy
    }

    private fun clearPersistedSignupState() {
        // This list must match the keys written in persistDraft, or stale values reappear in a
        // later signup. The route goes too, so a restored model starts over at Type instead of
        // reopening Review with an empty draft.
        listOf(
            KEY_ROUTE, KEY_SIGNUP_TYPE, KEY_FULL_NAME, KEY_EMAIL, KEY_PHONE, KEY_BUSINESS_NAME,
            KEY_BUSINESS_CATEGORY, KEY_BUSINESS_DESCRIPTION, KEY_BUSINESS_PHONE,
            KEY_BUSINESS_WHATSAPP, KEY_BUSINESS_EMAIL, KEY_BUSINESS_DISTRICT,
            KEY_BUSINESS_ADDRESS, KEY_BUSINESS_OPENING_HOURS, KEY_BUSINESS_WEBSITE,
            KEY_SELECTED_PLAN_TIER, KEY_BILLING_PERIOD, KEY_ACCEPTED_TERMS,
            KEY_ACCEPTED_PRIVACY
        ).forEach { key -> savedStateHandle.remove<Any?>(key) }
    }

    /**
     * Every check runs, so several errors can be reported at once. Text fields are trimmed before
     * checking, but the password is not: "  abc  " has 7 characters and fails the 8-character
     * minimum. A trimmed name of "A" has length 1 and is rejected.
     */
    private fun validatePersonal(personal: PersonalAccountDraft): Map<String, String> {
        return buildMap {
            if (personal.fullName.trim().length < 2) put("full_name", "Vul uw volledige naam in.")
            if (!personal.email.trim().looksLikeEmail()) put("email", "Vul een geldig e-mailadres in.")
            if (personal.phone.trim().isBlank()) put("phone", "Vul uw telefoonnummer in.")
            if (personal.password.length < 8) put("password", "Gebruik minimaal 8 tekens.")
            if (personal.password != personal.passwordConfirmation) {
                put("password_confirmation", "De wachtwoorden komen niet overeen.")
            }
        }
    }

    /**
     * At least one of phone, WhatsApp or email must be non-blank. The email format is checked only
     * when an email is given. For example, WhatsApp alone passes, while email "info" alone passes
     * the contact check but fails the business.email check.
     */
    private fun validateBusiness(business: BusinessDraft): Map<String, String> {
        return buildMap {
            if (business.name.trim().isBlank()) put("business.name", "Vul de naam van uw onderneming in.")
            if (business.category.trim().isBlank()) {
                put("business.category", "Vul de categorie of het type onderneming in.")
            }
            if (business.description.trim().isBlank()) {
                put("business.description", "Vul een korte beschrijving in.")
            }
            val hasContact = listOf(business.phone, business.whatsapp, business.email)
                .any { it.trim().isNotBlank() }
            if (!hasContact) {
                put("business.contact", "Vul minimaal een telefoonnummer, WhatsApp-nummer of e-mailadres in.")
            }
            if (business.email.trim().isNotBlank() && !business.email.trim().looksLikeEmail()) {
                put("business.email", "Vul een geldig zakelijk e-mailadres in.")
            }
        }
    }

    /**
     * A billing period is only required when the tier does not normalize to "gratis". A blank tier
     * is reported as selected_plan, and it can also trigger the billing_period error, depending on
     * what normalizeTier returns for it.
     */
    private fun validatePlan(draft: SignupDraft): Map<String, String> {
        return buildMap {
            if (draft.selectedPlan.isBlank()) put("selected_plan", "Kies een pakket.")
            if (
                PlanPricing.normalizeTier(draft.selectedPlan) != "gratis" &&
                draft.billingPeriod.apiValue.isBlank()
            ) {
                put("billing_period", "Kies maand- of jaarbetaling.")
            }
        }
    }

    /**
     * The Personal checks always apply; the Business and Package checks apply only to business
     * signups; both consent flags are always required. The maps are joined with +, so a later map
     * would win on a shared key, but the shown keys never overlap.
     */
    private fun validateReview(draft: SignupDraft): Map<String, String> {
        val base = validatePersonal(draft.personalAccount) +
            if (draft.isBusinessSignup) validateBusiness(draft.business) + validatePlan(draft) else emptyMap()
        val consent = buildMap {
            if (!draft.acceptedTerms) put("accepted_terms", "Accepteer de algemene voorwaarden.")
            if (!draft.acceptedPrivacy) put("accepted_privacy", "Accepteer het privacybeleid.")
        }
        return base + consent
    }

    private fun String.looksLikeEmail(): Boolean = contains("@") && substringAfter("@").contains(".")

    /**
     * SavedStateHandle keys. Each one must be distinct and must appear in persistDraft,
     * restoreDraft and clearPersistedSignupState together, or values are lost or survive into a
     * new signup.
     */
    private companion object {
        const val KEY_ROUTE = "route"
        const val KEY_SIGNUP_TYPE = "signupType"
        const val KEY_FULL_NAME = "fullName"
        const val KEY_EMAIL = "email"
        const val KEY_PHONE = "phone"
        const val KEY_BUSINESS_NAME = "businessName"
        const val KEY_BUSINESS_CATEGORY = "businessCategory"
        const val KEY_BUSINESS_DESCRIPTION = "businessDescription"
        const val KEY_BUSINESS_PHONE = "businessPhone"
        const val KEY_BUSINESS_WHATSAPP = "businessWhatsapp"
        const val KEY_BUSINESS_EMAIL = "businessEmail"
        const val KEY_BUSINESS_DISTRICT = "businessDistrict"
        const val KEY_BUSINESS_ADDRESS = "businessAddress"
        const val KEY_BUSINESS_OPENING_HOURS = "businessOpeningHours"
        const val KEY_BUSINESS_WEBSITE = "businessWebsite"
        const val KEY_SELECTED_PLAN_TIER = "selectedPlanTier"
        const val KEY_BILLING_PERIOD = "billingPeriod"
        const val KEY_ACCEPTED_TERMS = "acceptedTerms"
        const val KEY_ACCEPTED_PRIVACY = "acceptedPrivacy"
    }
}
