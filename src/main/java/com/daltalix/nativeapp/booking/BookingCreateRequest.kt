/*
 * Carries the fields for creating a booking, with Gson writing each under its snake_case JSON key.
 */
package com.daltalix.nativeapp.booking

import com.google.gson.annotations.SerializedName

/**
 * Date and times are plain strings, and notes defaults to null, so callers may leave it out.
 */
data class BookingCreateRequest(
    @SerializedName("item_id") val itemId: Long,
    @SerializedName("booking_date") val bookingDate: String,
    @SerializedName("start_time") val startTime: String,
    @SerializedName("end_time") val endTime: String,
    val notes: String? = null
)
