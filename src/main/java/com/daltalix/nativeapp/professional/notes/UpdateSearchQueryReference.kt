/*
 * Forwards each query string to updateSearchQuery on the receiver, which must be a NotesViewModel.
 */
package com.daltalix.nativeapp.professional.notes

internal class UpdateSearchQueryReference(
    private val receiver: Any?,
) : Function1<String, Unit> {

    override fun invoke(query: String) {
        (this.receiver as NotesViewModel).updateSearchQuery(query)
    }
}
