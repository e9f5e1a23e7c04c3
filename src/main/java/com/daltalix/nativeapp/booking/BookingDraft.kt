/*
 * Holds a booking's date, times and notes as plain, non-null strings.
 */
package com.daltalix.nativeapp.booking

data class BookingDraft(
    val date: String,
    val startTime: String,
    val endTime: String,
    val notes: String
)
