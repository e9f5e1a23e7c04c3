/*
 * Zero-argument callback whose every call runs the given view model's refresh.
 */
package com.daltalix.nativeapp.professional.calendar

@Suppress("unused")
internal class RefreshAction(viewModel: CalendarViewModel) : () -> Unit by viewModel::refresh
