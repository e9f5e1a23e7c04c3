/*
 * Callback that stores its fixed appointment into the shared selection state each time it runs, so
 * repeated calls leave the same value in place.
 */
package com.daltalix.nativeapp.professional.calendar

import androidx.compose.runtime.MutableState

@Suppress("unused")
internal class SelectAppointmentAction(
    private val appointment: CalendarAppointmentUiModel,
    private val selectedAppointment: MutableState<CalendarAppointmentUiModel?>
) : () -> Unit {
    override fun invoke() {
        selectedAppointment.value = appointment
    }
}
