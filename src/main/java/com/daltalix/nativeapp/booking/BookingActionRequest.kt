/*
 * Pairs an action string with a booking uid, which Gson writes under the JSON key booking_uid.
 */
package com.daltalix.nativeapp.booking

import com.google.gson.annotations.SerializedName

data class BookingActionRequest(
    val action: String,
    @SerializedName("booking_uid") val bookingUid: String
)
