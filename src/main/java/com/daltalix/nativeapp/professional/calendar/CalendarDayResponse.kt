/*
 * Wraps a server reply carrying a list of appointments.
 */
package com.daltalix.nativeapp.professional.calendar

import com.google.gson.annotations.SerializedName

/**
 * The list is read from data, appointments or items. It stays null, not empty, when all three keys
 * are missing.
 */
data class CalendarDayResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,

    val message: String? = null,

    @SerializedName(value = "data", alternate = ["appointments", "items"])
    val data: List<CalendarAppointmentDto>? = null
)
