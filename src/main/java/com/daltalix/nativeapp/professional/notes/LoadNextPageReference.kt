package com.daltalix.nativeapp.professional.notes

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound zero-argument reference; each call runs loadNextPage on the receiver.
 */
private class LoadNextPageReference(
    receiver: Any?,
) : FunctionReferenceImpl(
    0,
    receiver,
    NotesViewModel::class.java,
    "loadNextPage",
    "loadNextPage()V",
    0,
), Function0<Unit> {

    override fun invoke() {
        (this.receiver as NotesViewModel).loadNextPage()
    }
}
