/*
 * Gson body for a status change, sent as business_id and status.
 */
package com.daltalix.nativeapp.professional.calendar

import com.google.gson.annotations.SerializedName

data class AppointmentStatusRequest(
    @SerializedName("business_id") val businessId: String,
    val status: String
)
