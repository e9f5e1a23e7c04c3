/*
 * Zero-argument callback whose every call runs the given view model's nextWeek.
 */
package com.daltalix.nativeapp.professional.calendar

@Suppress("unused")
internal class NextWeekAction(viewModel: CalendarViewModel) : () -> Unit by viewModel::nextWeek
