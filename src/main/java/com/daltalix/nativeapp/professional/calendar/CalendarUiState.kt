/*
 * Calendar screen states: loading, empty, an error message, or a day's appointment rows with a
 * date label and an open-actions count.
 */
package com.daltalix.nativeapp.professional.calendar

sealed interface CalendarUiState {
    data object Loading : CalendarUiState
    data object Empty : CalendarUiState
    data class Success(
        val selectedDateLabel: String,
        val appointments: List<CalendarAppointmentUiModel>,
        val openActionsCount: Int
    ) : CalendarUiState

    data class Error(val message: String) : CalendarUiState
}
