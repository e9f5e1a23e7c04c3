/*
 * Urgency levels for a note, listed from low to high; NoteDraft defaults to NORMAL.
 */
package com.daltalix.nativeapp.professional.notes

enum class NotePriority {
    LOW,
    NORMAL,
    HIGH,
}
