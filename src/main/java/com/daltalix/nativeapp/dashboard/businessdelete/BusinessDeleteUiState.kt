/*
 * Models the business-deletion screen as one of four states: loading, an error that may allow
 * retry, a frozen business awaiting deletion, or the confirmation form with its inputs.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

sealed interface BusinessDeleteUiState {
    data object Loading : BusinessDeleteUiState

    data class Error(
        val message: String,
        val canRetry: Boolean = true,
    ) : BusinessDeleteUiState

    data class Frozen(
        val status: BusinessDeletionStatus,
        val isCancelling: Boolean = false,
        val showCancelDialog: Boolean = false,
    ) : BusinessDeleteUiState

    /**
     * canSubmit is a stored flag here, not computed from the other form fields.
     */
    data class ConfirmDelete(
        val businessId: Long,
        val businessName: String,
        val confirmName: String,
        val understandsFreeze: Boolean,
        val reason: String,
        val canSubmit: Boolean,
        val isSubmitting: Boolean = false,
        val errors: Map<String, String> = emptyMap(),
    ) : BusinessDeleteUiState
}
