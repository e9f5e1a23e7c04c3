/*
 * Lists the statuses an appointment can have; AppointmentDraft defaults to CONFIRMED.
 */
package com.daltalix.nativeapp.professional.calendar

enum class AppointmentStatus {
    NEW,
    CONFIRMED,
    ACTIVE,
    COMPLETED,
    CANCELLED,
    NO_SHOW,
    FOLLOW_UP
}
