/*
 * When invoked, replaces the shared editingDraft state with a NoteDraft built from the captured
 * note, so anything reading that state sees the note ready for editing.
 */
package com.daltalix.nativeapp.professional.notes

import androidx.compose.runtime.MutableState

internal class EditNoteAction(
    private val note: CustomerNoteUiModel,
    private val editingDraft: MutableState<NoteDraft?>,
) : Function0<Unit> {

    override fun invoke() {
        // Only the id comes from the UI model itself; all other draft fields are copied from
        // note.raw.
        editingDraft.value =
            NoteDraft(
                id = note.id,
                customerId = note.raw.customerId,
                customerName = note.raw.customerName,
                contextType = note.raw.contextType,
                contextId = note.raw.contextId,
                noteText = note.raw.noteText,
                noteType = note.raw.noteType,
                priority = note.raw.priority,
                followUpAt = note.raw.followUpAt,
            )
    }
}
