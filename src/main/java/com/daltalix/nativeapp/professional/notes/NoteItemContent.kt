package com.daltalix.nativeapp.professional.notes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

private class NoteItemContent(
    private val items: List<CustomerNoteUiModel>,
    private val viewModel: NotesViewModel,
    private val editingDraft: MutableState<NoteDraft?>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        i: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // If neither of the two low bits is set, the caller gave no hint, so the composer compares
        // the scope: 4 means changed, 2 means same.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // Same idea for the index in bits 4 and 5: 32 means changed, 16 means same.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(i)) 32 else 16)
        }
        // Skip when neither the scope nor the index changed.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
            )
        }
        // Throws if i is outside items.
        val note = this.items[i]
        composer.startReplaceGroup(-1297861266)
        sourceInformation(composer, "C*116@5080L677,129@5792L45,114@4996L864:NotesScreen.kt#s6i2yb")

        sourceInformationMarkerStart(composer, 1620703994, "CC(remember):NotesScreen.kt#9igjgp")
        // The edit action is rebuilt only when the note changes, so the remembered closure never
        // holds a stale note.
        val noteChanged = composer.changed(note)
        var rememberedEdit = composer.rememberedValue()
        if (noteChanged || rememberedEdit === Composer.Empty) {
            rememberedEdit = EditNoteAction(note, editingDraft)
            composer.updateRememberedValue(rememberedEdit)
        }
        val onEdit = rememberedEdit as () -> Unit
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, 1620726146, "CC(remember):NotesScreen.kt#9igjgp")
        // This uses a plain or rather than ||, so both checks always run and each one keeps its
        // own composer slot.
        val inputsChanged = composer.changedInstance(viewModel) or composer.changed(note)
        var rememberedToggle = composer.rememberedValue()
        if (inputsChanged || rememberedToggle === Composer.Empty) {
            rememberedToggle = MarkFollowUpDoneAction(viewModel, note)
            composer.updateRememberedValue(rememberedToggle)
        }
        val onToggleFollowUpDone = rememberedToggle as () -> Unit
        sourceInformationMarkerEnd(composer)

        // Passing 0 gives no change hints, so NoteLineRow compares every argument itself.
        NoteLineRow(
            note = note,
            onEdit = onEdit,
            onToggleFollowUpDone = onToggleFollowUpDone,
            composer = composer,
            changed = 0,
        )
        // This closes the replace group opened before the remember blocks; the start and end calls
        // must stay paired.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
