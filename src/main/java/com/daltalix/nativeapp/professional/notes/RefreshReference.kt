package com.daltalix.nativeapp.professional.notes

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound zero-argument reference; each call runs refresh on the receiver.
 */
private class RefreshReference(
    receiver: Any?,
) : FunctionReferenceImpl(
    0,
    receiver,
    NotesViewModel::class.java,
    "refresh",
    "refresh()V",
    0,
), Function0<Unit> {

    override fun invoke() {
        (this.receiver as NotesViewModel).refresh()
    }
}
