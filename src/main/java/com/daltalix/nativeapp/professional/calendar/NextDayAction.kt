/*
 * Zero-argument callback whose every call runs the given view model's nextDay.
 */
package com.daltalix.nativeapp.professional.calendar

@Suppress("unused")
internal class NextDayAction(viewModel: CalendarViewModel) : () -> Unit by viewModel::nextDay
