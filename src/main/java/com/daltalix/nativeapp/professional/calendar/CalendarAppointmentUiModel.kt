/*
 * Holds display-ready appointment text and flags for the calendar screen.
 */
package com.daltalix.nativeapp.professional.calendar

/**
 * Every label is non-null, and raw keeps the source CalendarAppointment.
 */
data class CalendarAppointmentUiModel(
    val id: String,
    val timeLabel: String,
    val title: String,
    val customerLabel: String,
    val subtitle: String?,
    val statusLabel: String,
    val note: String?,
    val canCall: Boolean,
    val canMessage: Boolean,
    val raw: CalendarAppointment
)
