/*
 * Holds one customer's notes for one business as observable UI state, loading them when created
 * and reloading after each successful create or delete. Every call runs in viewModelScope, so
 * pending work stops when the ViewModel is cleared. Only successful repository results change the
 * list or trigger a reload, so after a failure the list stays as it was.
 */
package com.daltalix.nativeapp.professional.notes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CustomerNotesViewModel(
    private val businessId: String,
    private val customerId: String,
    private val repository: NotesRepository = NotesRepository(),
) : ViewModel() {
    private val _notes = MutableStateFlow<List<CustomerNoteUiModel>>(emptyList())
    val notes: StateFlow<List<CustomerNoteUiModel>> = _notes.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            repository.getCustomerNotes(businessId, customerId).onSuccess { notes ->
                _notes.value = notes.map { it.toUiModel() }
            }
        }
    }

    fun createNote(draft: NoteDraft, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            repository.createNote(businessId, draft).onSuccess {
                // onDone runs before refresh starts its own coroutine, so the caller hears of
                // success before the reloaded list arrives.
                onDone()
                refresh()
            }
        }
    }

    fun deleteNote(noteId: String) {
        viewModelScope.launch {
            repository.deleteNote(businessId, noteId).onSuccess {
                refresh()
            }
        }
    }
}
