/*
 * Zero-argument callback whose every call runs the given view model's previousWeek.
 */
package com.daltalix.nativeapp.professional.calendar

@Suppress("unused")
internal class PreviousWeekAction(viewModel: CalendarViewModel) : () -> Unit by viewModel::previousWeek
