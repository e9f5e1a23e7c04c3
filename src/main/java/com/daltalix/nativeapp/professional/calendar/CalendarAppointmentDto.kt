/*
 * Holds one appointment as Gson reads it from JSON, with every field nullable and defaulting to
 * null, so a missing key leaves that field null.
 */
package com.daltalix.nativeapp.professional.calendar

import com.google.gson.annotations.SerializedName

/**
 * The id is filled from whichever of id, appointment_id or uid is present. Snake_case keys map to
 * camelCase properties, and unannotated fields match keys of the same name.
 */
data class CalendarAppointmentDto(
    @SerializedName(value = "id", alternate = ["appointment_id", "uid"])
    val id: String? = null,

    @SerializedName("source_type")
    val sourceType: String? = null,

    @SerializedName("source_id")
    val sourceId: String? = null,

    @SerializedName("business_id")
    val businessId: String? = null,

    @SerializedName("customer_id")
    val customerId: String? = null,

    @SerializedName("customer_name")
    val customerName: String? = null,

    val title: String? = null,
    val subtitle: String? = null,
    val date: String? = null,

    @SerializedName("start_time")
    val startTime: String? = null,

    @SerializedName("end_time")
    val endTime: String? = null,

    val status: String? = null,
    val note: String? = null,
    val phone: String? = null,

    @SerializedName("conversation_id")
    val conversationId: String? = null
)
