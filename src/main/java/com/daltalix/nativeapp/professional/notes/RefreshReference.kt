/*
 * Calls refresh on the receiver, which must be a NotesViewModel for the cast to succeed.
 */
package com.daltalix.nativeapp.professional.notes

internal class RefreshReference(
    private val receiver: Any?,
) : Function0<Unit> {

    override fun invoke() {
        (this.receiver as NotesViewModel).refresh()
    }
}
