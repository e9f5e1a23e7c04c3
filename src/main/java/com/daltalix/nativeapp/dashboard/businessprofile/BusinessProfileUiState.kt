package com.daltalix.nativeapp.dashboard.businessprofile

sealed interface BusinessProfileUiState {
    data object Loading : BusinessProfileUiState

    /**
     * Message and error are optional texts. The saving, upload and unsaved-changes dialog flags
     * start false.
     */
    data class Success(
        val form: BusinessProfileFormState,
        val isEditing: Boolean,
        val hasUnsavedChanges: Boolean,
        val isSaving: Boolean = false,
        val isUploadingPhoto: Boolean = false,
        val message: String? = null,
        val error: String? = null,
        val showUnsavedChangesDialog: Boolean = false
    ) : BusinessProfileUiState

    data class Error(val message: String) : BusinessProfileUiState
}
