package com.daltalix.nativeapp.professional.notes

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference taking one String; each call forwards it to the receiver's updateSearchQuery.
 */
private class UpdateSearchQueryReference(
    receiver: Any?,
) : FunctionReferenceImpl(
    1,
    receiver,
    NotesViewModel::class.java,
    "updateSearchQuery",
    "updateSearchQuery(Ljava/lang/String;)V",
    0,
), Function1<String, Unit> {

    override fun invoke(p0: String) {
        (this.receiver as NotesViewModel).updateSearchQuery(p0)
    }
}
