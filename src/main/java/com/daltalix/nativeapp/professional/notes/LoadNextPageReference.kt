/*
 * Calls loadNextPage on the receiver, which must be a NotesViewModel or the cast fails.
 */
package com.daltalix.nativeapp.professional.notes

internal class LoadNextPageReference(
    private val receiver: Any?,
) : Function0<Unit> {

    override fun invoke() {
        (this.receiver as NotesViewModel).loadNextPage()
    }
}
