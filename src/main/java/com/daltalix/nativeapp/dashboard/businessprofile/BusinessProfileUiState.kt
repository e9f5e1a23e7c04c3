/*
 * Screen states for the business profile: Loading, Error with a message, or Success, which holds
 * the form together with the edit, unsaved-change, save, upload, message and leave-dialog flags.
 */
package com.daltalix.nativeapp.dashboard.businessprofile

sealed interface BusinessProfileUiState {
    data object Loading : BusinessProfileUiState

    data class Success(
        val form: BusinessProfileFormState,
        val isEditing: Boolean,
        val hasUnsavedChanges: Boolean,
        val isSaving: Boolean = false,
        val isUploadingPhoto: Boolean = false,
        val successMessage: String? = null,
        val errorMessage: String? = null,
        val showUnsavedChangesDialog: Boolean = false
    ) : BusinessProfileUiState

    data class Error(val message: String) : BusinessProfileUiState
}
