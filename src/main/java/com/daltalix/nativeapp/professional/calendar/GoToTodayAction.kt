/*
 * Zero-argument callback whose every call runs the given view model's goToToday.
 */
package com.daltalix.nativeapp.professional.calendar

@Suppress("unused")
internal class GoToTodayAction(viewModel: CalendarViewModel) : () -> Unit by viewModel::goToToday
