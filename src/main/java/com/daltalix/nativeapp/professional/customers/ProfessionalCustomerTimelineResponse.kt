/*
 * Deserialized customer timeline page: success flag, optional message, timeline entries and
 * pagination info.
 */
package com.daltalix.nativeapp.professional.customers

import com.google.gson.annotations.SerializedName

/**
 * Gson also accepts ok for success and timeline or items for data.
 */
data class ProfessionalCustomerTimelineResponse(
    @SerializedName(value = "success", alternate = ["ok"]) val success: Boolean = false,
    val message: String? = null,
    @SerializedName(value = "data", alternate = ["timeline", "items"]) val data: List<CustomerTimelineItemDto>? = null,
    val pagination: ProfessionalPageDto? = null,
)
