/*
 * Holds the values of an appointment being entered; only date is required, and status defaults to
 * CONFIRMED.
 */
package com.daltalix.nativeapp.professional.calendar

data class AppointmentDraft(
    val customerId: String? = null,
    val customerName: String? = null,
    val title: String = "",
    val date: String,
    val startTime: String? = null,
    val endTime: String? = null,
    val note: String? = null,
    val status: AppointmentStatus = AppointmentStatus.CONFIRMED
)
