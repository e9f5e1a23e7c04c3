/*
 * Holds one booking as Gson maps it from JSON, each SerializedName linking a snake_case key to its
 * Kotlin property. Beside the booked date and times it carries optional proposed replacements, a
 * response note and two cancel-request flags.
 */
package com.daltalix.nativeapp.booking

import com.google.gson.annotations.SerializedName

/**
 * notes and status carry no SerializedName, so Gson reads them from keys named exactly notes and
 * status.
 */
data class MobileBooking(
    @SerializedName("booking_uid") val bookingUid: String,
    @SerializedName("business_id") val businessId: Long,
    @SerializedName("business_name") val businessName: String? = null,
    @SerializedName("booking_date") val bookingDate: String,
    @SerializedName("start_time") val startTime: String,
    @SerializedName("end_time") val endTime: String,
    @SerializedName("service_label") val serviceLabel: String,
    val notes: String? = null,
    val status: String,
    @SerializedName("proposed_booking_date") val proposedBookingDate: String? = null,
    @SerializedName("proposed_start_time") val proposedStartTime: String? = null,
    @SerializedName("proposed_end_time") val proposedEndTime: String? = null,
    @SerializedName("entrepreneur_response_note") val entrepreneurResponseNote: String? = null,
    @SerializedName("cancel_requested_by_customer") val cancelRequestedByCustomer: Boolean = false,
    @SerializedName("cancel_requested_by_entrepreneur") val cancelRequestedByEntrepreneur: Boolean = false,
)
