/*
 * One appointment as shown on the calendar, tagged with a CalendarSourceType and nullable
 * sourceId; startTime, endTime, phone and conversationId default to null.
 */
package com.daltalix.nativeapp.professional.calendar

data class CalendarAppointment(
    val id: String,
    val sourceType: CalendarSourceType,
    val sourceId: String?,
    val businessId: String,
    val customerId: String?,
    val customerName: String?,
    val title: String,
    val subtitle: String?,
    val date: String,
    val startTime: String? = null,
    val endTime: String? = null,
    val status: AppointmentStatus,
    val note: String?,
    val phone: String? = null,
    val conversationId: String? = null
)
