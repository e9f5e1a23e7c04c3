package com.daltalix.nativeapp.professional.notes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * One row of the notes list: a tap opens the note in the editor, the follow-up button marks it
 * done.
 */
internal class NoteItemContent(
    private val items: List<CustomerNoteUiModel>,
    private val viewModel: NotesViewModel,
    private val editingDraft: MutableState<NoteDraft?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws if i is outside items.
        val note = this.items[i]
        // The edit action is rebuilt only when the note changes, so the remembered closure never
        // holds a stale note.
        val onEdit = remember(note) { EditNoteAction(note, editingDraft) }
        val onToggleFollowUpDone = remember(viewModel, note) { MarkFollowUpDoneAction(viewModel, note) }
        NoteLineRow(
            note = note,
            onEdit = onEdit,
            onToggleFollowUpDone = onToggleFollowUpDone,
        )
    }
}
