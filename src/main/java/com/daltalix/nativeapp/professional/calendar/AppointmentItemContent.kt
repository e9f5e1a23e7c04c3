/*
 * Draws the appointment found at a given index of a shared item list and pairs it with an action
 * that writes that appointment into the shared selection state.
 */
package com.daltalix.nativeapp.professional.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * One appointment row of the day list; a tap makes it the selected appointment.
 */
class AppointmentItemContent(
    private val items: List<Any?>,
    private val selectedAppointment: MutableState<CalendarAppointmentUiModel?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws if the item at this index is null or is not an appointment.
        val appointment = items[index] as CalendarAppointmentUiModel
        // Keyed on the appointment, so the action is rebuilt only when the item changes.
        val selectAppointment = remember(appointment) { SelectAppointmentAction(appointment, selectedAppointment) }
        AppointmentLineRow(appointment, selectAppointment)
    }
}
