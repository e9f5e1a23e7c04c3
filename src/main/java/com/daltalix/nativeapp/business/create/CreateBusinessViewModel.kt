/*
 * Drives a multi-step business-creation wizard and publishes its progress as one StateFlow of
 * Loading, Error, Editing or Success. On start it loads eligibility, then the plan catalog, and
 * opens an Editing state with a default package on the START step. Form setters and step moves all
 * go through updateForm or setStep, which act only while the state is Editing. goNext validates
 * the current step before moving on, and PREVIEW hands off to submit. submit checks every rule
 * again, then calls the repository and either leaves for Success or returns to Editing with
 * messages and field errors.
 */
package com.daltalix.nativeapp.business.create

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.plans.PlanPricing
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CreateBusinessViewModel(
    private val repository: CreateBusinessRepository = CreateBusinessRepository(),
) : ViewModel() {
    /**
     * Starts as Loading. Form edits and step changes are ignored until loadInitial has produced an
     * Editing state.
     */
    private val _uiState = MutableStateFlow<CreateBusinessUiState>(CreateBusinessUiState.Loading)
    val uiState: StateFlow<CreateBusinessUiState> = _uiState.asStateFlow()

    /**
     * Loading starts when the view model is constructed. loadInitial can be called again to retry,
     * which also discards any form input already entered.
     */
    init {
        loadInitial()
    }

    fun loadInitial() {
        viewModelScope.launch {
            // Showing Loading first means a retry from Error shows progress again.
            _uiState.update { CreateBusinessUiState.Loading }
            // A failure to load eligibility ends the flow in Error. The inner lambda names its
            // parameter `_`, so `it.message` still refers to the throwable from getOrElse.
            val eligibility = repository.getEligibility().getOrElse {
                _uiState.update { _ ->
                    CreateBusinessUiState.Error(
                        message = it.message ?: "Kan ondernemersrechten niet laden.",
                    )
                }
                return@launch
            }
            // A failed catalog load is not fatal: options derived from eligibility are used
            // instead, so the wizard still opens.
            val plans = repository.getPlanCatalog(eligibility).getOrElse {
                fallbackPlanOptions(eligibility)
            }
            val selectedPackage = defaultPackage(eligibility, plans)
            _uiState.update {
                // Each load builds a fresh form, so earlier input and errors are dropped.
                CreateBusinessUiState.Editing(
                    form = CreateBusinessFormState(selectedPackage = selectedPackage),
                    eligibility = eligibility,
                    plans = plans,
                    currentStep = CreateBusinessStep.START,
                )
            }
        }
    }

    /**
     * BUSINESS_INFO and PLAN replace fieldErrors as a whole. On success this clears stale errors;
     * on failure the step stays where it is.
     */
    fun goNext() {
        val state = editingState() ?: return
        when (state.currentStep) {
            CreateBusinessStep.START -> setStep(CreateBusinessStep.BUSINESS_INFO)
            CreateBusinessStep.BUSINESS_INFO -> {
                val errors = validateBusinessInfo(state.form)
                if (errors.isNotEmpty()) {
                    updateForm { it.copy(fieldErrors = errors) }
                } else {
                    updateForm { it.copy(fieldErrors = emptyMap()) }
                    setStep(CreateBusinessStep.PLAN)
                }
            }
            CreateBusinessStep.PLAN -> {
                val errors = validatePlan(state.form, state.eligibility, state.plans)
                if (errors.isNotEmpty()) {
                    updateForm { it.copy(fieldErrors = errors) }
                } else {
                    updateForm { it.copy(fieldErrors = emptyMap()) }
                    setStep(CreateBusinessStep.PREVIEW)
                }
            }
            CreateBusinessStep.PREVIEW -> submit()
            CreateBusinessStep.FINISH -> Unit
        }
    }

    /**
     * START maps to itself, so going back there only clears errorMessage through setStep.
     */
    fun goBack() {
        val state = editingState() ?: return
        val nextStep = when (state.currentStep) {
            CreateBusinessStep.START -> CreateBusinessStep.START
            CreateBusinessStep.BUSINESS_INFO -> CreateBusinessStep.START
            CreateBusinessStep.PLAN -> CreateBusinessStep.BUSINESS_INFO
            CreateBusinessStep.PREVIEW -> CreateBusinessStep.PLAN
            CreateBusinessStep.FINISH -> CreateBusinessStep.PREVIEW
        }
        setStep(nextStep)
    }

    fun updateName(value: String) = updateForm { it.copy(name = value) }
    fun updateType(value: String) = updateForm { it.copy(type = value) }
    fun updateDescription(value: String) = updateForm { it.copy(description = value) }
    fun updatePhone(value: String) = updateForm { it.copy(phone = value) }
    fun updateWhatsapp(value: String) = updateForm { it.copy(whatsapp = value) }
    fun updateEmail(value: String) = updateForm { it.copy(email = value) }
    fun updateDistrict(value: String) = updateForm { it.copy(district = value) }
    fun updateAddress(value: String) = updateForm { it.copy(address = value) }
    fun updateOpeningHours(value: String) = updateForm { it.copy(openingHours = value) }
    fun updateWebsiteOrSocial(value: String) = updateForm { it.copy(websiteOrSocial = value) }
    /**
     * The stored cycle is always "month" or "year". For example, " Annual " becomes "year", while
     * "quarterly" or an empty string becomes "month".
     */
    fun selectBillingCycle(cycle: String) = updateForm { it.copy(billingCycle = normalizeBilling(cycle)) }
    fun updateAcceptedTerms(value: Boolean) = updateForm { it.copy(acceptedTerms = value) }
    fun updateAcceptedPrivacy(value: Boolean) = updateForm { it.copy(acceptedPrivacy = value) }

    /**
     * Rejects a package whose catalog entry is not selectable, or "gratis" when eligibility
     * forbids it. A rejection leaves selectedPackage unchanged and replaces every field error with
     * a single selected_package entry. Keys not in the catalog are accepted here and caught later
     * by validatePlan.
     */
    fun selectPackage(packageKey: String) {
        val state = editingState() ?: return
        val normalized = PlanPricing.normalizeTier(packageKey)
        val selectedPlan = state.plans.firstOrNull { it.packageKey == normalized }
        val eligibility = state.eligibility
        // When no plan matches, `selectedPlan?.canSelect == false` is false. A null eligibility
        // does not block "gratis" either.
        if (selectedPlan?.canSelect == false || (normalized == "gratis" && eligibility?.canCreateFreeBusiness == false)) {
            _uiState.update {
                state.copy(
                    form = state.form.copy(
                        fieldErrors = mapOf(
                            "selected_package" to (selectedPlan?.disabledReason ?: "Je hebt al een actieve gratis onderneming."),
                        ),
                    ),
                    errorMessage = selectedPlan?.disabledReason ?: "Je hebt al een actieve gratis onderneming.",
                )
            }
            return
        }
        // Only the package error is removed, so errors on other fields stay visible.
        updateForm {
            it.copy(
                selectedPackage = normalized,
                fieldErrors = it.fieldErrors - "selected_package",
            )
        }
    }

    /**
     * Picks the first selectable non-free plan in catalog order. If there is none, the selection
     * stays as it was, but the wizard still moves to PLAN.
     */
    fun choosePaidForNewBusiness() {
        val state = editingState() ?: return
        val firstPaid = state.plans.firstOrNull { it.packageKey != "gratis" && it.canSelect }
        if (firstPaid != null) {
            updateForm { it.copy(selectedPackage = firstPaid.packageKey, fieldErrors = emptyMap()) }
        }
        setStep(CreateBusinessStep.PLAN)
    }

    /**
     * Only sets a message. It neither navigates nor changes the form.
     */
    fun openUpgradeExistingFreeBusiness() {
        _uiState.update { current ->
            (current as? CreateBusinessUiState.Editing)?.copy(
                errorMessage = "Open de upgradeflow voor je bestaande gratis onderneming.",
            ) ?: current
        }
    }

    /**
     * The isSubmitting guard ignores repeated calls while a request is in flight. The three error
     * maps use disjoint keys, so merging them with `+` loses no messages. Any error sends the user
     * back to PREVIEW with all messages shown.
     */
    fun submit() {
        val state = editingState() ?: return
        if (state.isSubmitting) return
        val errors = validateBusinessInfo(state.form) +
            validatePlan(state.form, state.eligibility, state.plans) +
            validateAgreements(state.form)
        if (errors.isNotEmpty()) {
            _uiState.update {
                state.copy(
                    form = state.form.copy(fieldErrors = errors),
                    currentStep = CreateBusinessStep.PREVIEW,
                )
            }
            return
        }
        viewModelScope.launch {
            // Built from the snapshot taken at entry, so the request and the Editing state share
            // the same form.
            _uiState.update { state.copy(isSubmitting = true, errorMessage = null) }
            repository.createBusiness(state.form).fold(
                onSuccess = { result ->
                    _uiState.update {
                        // Leaving Editing here makes every later setter and step call a no-op.
                        CreateBusinessUiState.Success(
                            result = result.result,
                            message = result.message,
                        )
                    }
                },
                onFailure = { error ->
                    val friendly = when ((error as? CreateBusinessException)?.code) {
                        "active_free_business_exists" -> "Je hebt al een actieve gratis onderneming. Kies een betaald pakket of upgrade je bestaande onderneming."
                        "invalid_plan" -> "Dit pakket is niet beschikbaar."
                        "payment_required" -> "Rond de betaling af om deze onderneming te activeren."
                        else -> (error as? CreateBusinessException)?.message ?: error.message ?: "Kan onderneming niet aanmaken. Probeer het opnieuw."
                    }
                    _uiState.update {
                        state.copy(
                            form = state.form.copy(
                                fieldErrors = (error as? CreateBusinessException)?.fieldErrors ?: emptyMap(),
                            ),
                            isSubmitting = false,
                            errorMessage = friendly,
                        )
                    }
                },
            )
        }
    }

    /**
     * Returns null in Loading, Error or Success, which makes the public actions return early.
     */
    private fun editingState(): CreateBusinessUiState.Editing? = uiState.value as? CreateBusinessUiState.Editing

    /**
     * Clears errorMessage but keeps fieldErrors.
     */
    private fun setStep(step: CreateBusinessStep) {
        _uiState.update { current ->
            (current as? CreateBusinessUiState.Editing)?.copy(currentStep = step, errorMessage = null) ?: current
        }
    }

    /**
     * MutableStateFlow.update may run its lambda more than once under contention, so transforms
     * must have no side effects.
     */
    private fun updateForm(transform: (CreateBusinessFormState) -> CreateBusinessFormState) {
        _uiState.update { current ->
            (current as? CreateBusinessUiState.Editing)?.let { it.copy(form = transform(it.form)) } ?: current
        }
    }

    /**
     * Prefers "gratis" when eligibility allows it and the catalog offers it as selectable.
     * Otherwise it takes the first selectable paid plan, and failing that "klein". "klein" is used
     * even when the catalog lacks it, in which case validatePlan reports it.
     */
    private fun defaultPackage(
        eligibility: CreateBusinessEligibility,
        plans: List<BusinessPlanOption>,
    ): String {
        if (eligibility.canCreateFreeBusiness && plans.any { it.packageKey == "gratis" && it.canSelect }) {
            return "gratis"
        }
        return plans.firstOrNull { it.packageKey != "gratis" && it.canSelect }?.packageKey
            ?: "klein"
    }

    /**
     * Rules are checked on trimmed text. For example, name " A " trims to length 1 and fails.
     * WhatsApp and email are optional but checked when filled in. Address and opening hours are
     * not checked. The website value is rejected only when it contains a line break, and it
     * reports under the key "website".
     */
    private fun validateBusinessInfo(form: CreateBusinessFormState): Map<String, String> {
        val errors = mutableMapOf<String, String>()
        if (form.name.trim().length < 2) errors["name"] = "Vul de naam van uw onderneming in."
        if (form.type.trim().isBlank()) errors["type"] = "Vul de categorie of het type onderneming in."
        if (form.description.trim().length < 10) errors["description"] = "Geef een korte beschrijving van minimaal 10 tekens."
        if (form.phone.trim().length < 6) errors["phone"] = "Vul een geldig telefoonnummer in."
        if (form.whatsapp.trim().isNotBlank() && form.whatsapp.trim().length < 6) errors["whatsapp"] = "Vul een geldig WhatsApp-nummer in of laat dit leeg."
        if (form.email.trim().isNotBlank() && !form.email.trim().looksLikeEmail()) errors["email"] = "Vul een geldig e-mailadres in."
        if (form.district.trim().isBlank()) errors["district"] = "Vul het district of gebied in."
        if (form.websiteOrSocial.contains('\n') || form.websiteOrSocial.contains('\r')) {
            errors["website"] = "Vul een geldige website of social link in."
        }
        return errors
    }

    /**
     * The free-business rule runs last, so it overwrites any earlier selected_package message with
     * the eligibility text.
     */
    private fun validatePlan(
        form: CreateBusinessFormState,
        eligibility: CreateBusinessEligibility?,
        plans: List<BusinessPlanOption>,
    ): Map<String, String> {
        val errors = mutableMapOf<String, String>()
        val normalized = PlanPricing.normalizeTier(form.selectedPackage)
        val plan = plans.firstOrNull { it.packageKey == normalized }
        if (plan == null) {
            errors["selected_package"] = "Kies een geldig pakket."
        } else if (!plan.canSelect) {
            errors["selected_package"] = plan.disabledReason ?: "Dit pakket is niet beschikbaar."
        }
        if (normalized == "gratis" && eligibility?.canCreateFreeBusiness == false) {
            errors["selected_package"] = "Je hebt al een actieve gratis onderneming. Kies een betaald pakket of upgrade je bestaande onderneming."
        }
        if (normalizeBilling(form.billingCycle) !in setOf("month", "year")) {
            errors["billing_cycle"] = "Kies maand- of jaarbetaling."
        }
        return errors
    }

    /**
     * Only submit checks these rules; goNext never does.
     */
    private fun validateAgreements(form: CreateBusinessFormState): Map<String, String> {
        val errors = mutableMapOf<String, String>()
        if (!form.acceptedTerms) errors["accepted_terms"] = "Accepteer de algemene voorwaarden."
        if (!form.acceptedPrivacy) errors["accepted_privacy"] = "Accepteer het privacybeleid."
        return errors
    }

    // Anything that is not a recognised yearly value falls back to monthly billing.
    private fun normalizeBilling(value: String): String =
        when (value.trim().lowercase(Locale.ROOT)) {
            "annual", "yearly", "jaar", "year" -> "year"
            else -> "month"
        }

    private fun String.looksLikeEmail(): Boolean = contains("@") && substringAfter("@").contains(".")
}
