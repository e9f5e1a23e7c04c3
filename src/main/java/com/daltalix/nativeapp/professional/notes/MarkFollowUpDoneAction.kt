/*
 * Marks the captured note's follow-up as done by passing its id and true to the view model.
 */
package com.daltalix.nativeapp.professional.notes

internal class MarkFollowUpDoneAction(
    private val viewModel: NotesViewModel,
    private val note: CustomerNoteUiModel,
) : Function0<Unit> {

    override fun invoke() {
        viewModel.markFollowUpDone(note.id, true)
    }
}
