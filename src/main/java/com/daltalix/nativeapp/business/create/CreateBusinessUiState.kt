/*
 * Screen states for business creation: Loading, Editing with form, eligibility, plans, step and
 * submit fields, an Error that can be retried, and Success carrying the result.
 */
package com.daltalix.nativeapp.business.create

sealed interface CreateBusinessUiState {
    data object Loading : CreateBusinessUiState

    /**
     * The defaults give an empty form at START with no eligibility or plans, not submitting and
     * with no error.
     */
    data class Editing(
        val form: CreateBusinessFormState = CreateBusinessFormState(),
        val eligibility: CreateBusinessEligibility? = null,
        val plans: List<BusinessPlanOption> = emptyList(),
        val currentStep: CreateBusinessStep = CreateBusinessStep.START,
        val isSubmitting: Boolean = false,
        val errorMessage: String? = null
    ) : CreateBusinessUiState

    data class Error(val message: String, val canRetry: Boolean = true) : CreateBusinessUiState

    data class Success(val result: CreateBusinessResult, val message: String) : CreateBusinessUiState
}
