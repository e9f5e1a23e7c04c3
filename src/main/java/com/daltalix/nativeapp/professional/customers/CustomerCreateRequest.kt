/*
 * Gson request body for creating a customer, with the two required ids under snake_case keys and
 * the optional contact fields under their own names.
 */
package com.daltalix.nativeapp.professional.customers

import com.google.gson.annotations.SerializedName

data class CustomerCreateRequest(
    @SerializedName("business_id") val businessId: String,
    @SerializedName("display_name") val displayName: String,
    val email: String? = null,
    val phone: String? = null,
    val address: String? = null,
    val status: String? = null
)
