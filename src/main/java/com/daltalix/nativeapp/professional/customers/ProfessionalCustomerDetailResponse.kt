/*
 * Gson maps the detail response, accepting "ok" or "success" and "customer" or "data"; absent
 * fields default to false or null.
 */
package com.daltalix.nativeapp.professional.customers

import com.google.gson.annotations.SerializedName

data class ProfessionalCustomerDetailResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    val message: String? = null,
    @SerializedName(value = "data", alternate = ["customer"])
    val data: CustomerProfileDto? = null,
)
