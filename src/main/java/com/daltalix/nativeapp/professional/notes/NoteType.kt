/*
 * Categories a note can carry; NoteDraft uses GENERAL unless another type is given.
 */
package com.daltalix.nativeapp.professional.notes

enum class NoteType {
    GENERAL,
    APPOINTMENT,
    COMPLAINT,
    PREFERENCE,
    PAYMENT,
    FOLLOW_UP,
}
