/*
 * Reports success through ok, with an optional message and a booking list that defaults to empty.
 */
package com.daltalix.nativeapp.booking

data class BookingsResponse(
    val ok: Boolean,
    val message: String? = null,
    val items: List<MobileBooking> = emptyList()
)
