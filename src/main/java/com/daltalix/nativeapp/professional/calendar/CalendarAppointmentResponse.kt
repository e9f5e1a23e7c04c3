/*
 * Wraps a server reply carrying a single appointment.
 */
package com.daltalix.nativeapp.professional.calendar

import com.google.gson.annotations.SerializedName

/**
 * success also accepts ok, and data also accepts appointment. success stays false when neither key
 * is present.
 */
data class CalendarAppointmentResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,

    val message: String? = null,

    @SerializedName(value = "data", alternate = ["appointment"])
    val data: CalendarAppointmentDto? = null
)
