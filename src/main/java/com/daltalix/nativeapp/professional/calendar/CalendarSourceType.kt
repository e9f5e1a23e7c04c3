/*
 * Origin of a calendar appointment: booking order, manual entry, or follow-up note.
 */
package com.daltalix.nativeapp.professional.calendar

enum class CalendarSourceType {
    BOOKING,
    MANUAL_APPOINTMENT,
    FOLLOW_UP_NOTE
}
