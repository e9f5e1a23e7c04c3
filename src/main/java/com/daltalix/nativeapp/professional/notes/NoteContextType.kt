/*
 * Kinds of record a note can be attached to, paired with a context id in NoteDraft.
 */
package com.daltalix.nativeapp.professional.notes

enum class NoteContextType {
    CUSTOMER,
    ORDER,
    BOOKING,
    MESSAGE,
    APPOINTMENT,
}
