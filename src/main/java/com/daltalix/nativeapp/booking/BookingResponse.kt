/*
 * Reports success through ok, with an optional message and an optional booking.
 */
package com.daltalix.nativeapp.booking

data class BookingResponse(
    val ok: Boolean,
    val message: String? = null,
    val booking: MobileBooking? = null
)
