/*
 * The notes screen is in one of four states: loading, error with a message, empty, or notes loaded
 * with an optional total label and a more-pages flag.
 */
package com.daltalix.nativeapp.professional.notes

sealed interface NotesUiState {

    data object Loading : NotesUiState

    data class Error(val message: String) : NotesUiState

    data object Empty : NotesUiState

    /**
     * isLoadingMore defaults to false, so it is set only while a further page is being fetched.
     */
    data class Success(
        val notes: List<CustomerNoteUiModel>,
        val totalLabel: String?,
        val hasNext: Boolean,
        val isLoadingMore: Boolean = false,
    ) : NotesUiState
}
