/*
 * Deserialized customer list page: success flag, optional message, customer profiles and
 * pagination info.
 */
package com.daltalix.nativeapp.professional.customers

import com.google.gson.annotations.SerializedName

/**
 * Gson also accepts ok for success and customers or items for data.
 */
data class ProfessionalCustomersResponse(
    @SerializedName(value = "success", alternate = ["ok"]) val success: Boolean = false,
    val message: String? = null,
    @SerializedName(value = "data", alternate = ["customers", "items"]) val data: List<CustomerProfileDto>? = null,
    val pagination: ProfessionalPageDto? = null,
)
