/*
 * Gson request body for saving an appointment; SerializedName maps camelCase fields to snake_case
 * keys.
 */
package com.daltalix.nativeapp.professional.calendar

import com.google.gson.annotations.SerializedName

/**
 * Same fields as AppointmentDraft plus businessId, but status is a plain String and title has no
 * default.
 */
data class AppointmentUpsertRequest(
    @SerializedName("business_id") val businessId: String,
    @SerializedName("customer_id") val customerId: String? = null,
    @SerializedName("customer_name") val customerName: String? = null,
    val title: String,
    val date: String,
    @SerializedName("start_time") val startTime: String? = null,
    @SerializedName("end_time") val endTime: String? = null,
    val note: String? = null,
    val status: String
)
