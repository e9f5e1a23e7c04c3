/*
 * Zero-argument callback whose every call runs the given view model's previousDay.
 */
package com.daltalix.nativeapp.professional.calendar

@Suppress("unused")
internal class PreviousDayAction(viewModel: CalendarViewModel) : () -> Unit by viewModel::previousDay
