/*
 * Note fields passed to NotesRepository.createNote. contextId defaults to the customerId given, so
 * a draft left with the default CUSTOMER context refers to that customer.
 */
package com.daltalix.nativeapp.professional.notes

data class NoteDraft(
    val id: String? = null,
    val customerId: String? = null,
    val customerName: String? = null,
    val contextType: NoteContextType? = NoteContextType.CUSTOMER,
    val contextId: String? = customerId,
    val noteText: String = "",
    val noteType: NoteType = NoteType.GENERAL,
    val priority: NotePriority = NotePriority.NORMAL,
    val followUpAt: String? = null,
)
