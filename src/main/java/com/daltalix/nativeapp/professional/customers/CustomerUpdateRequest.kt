/*
 * Gson body for a customer update: businessId is required, and every other field is optional and
 * defaults to null.
 */
package com.daltalix.nativeapp.professional.customers

import com.google.gson.annotations.SerializedName

data class CustomerUpdateRequest(
    @SerializedName("business_id")
    val businessId: String,

    @SerializedName("display_name")
    val displayName: String? = null,

    val email: String? = null,
    val phone: String? = null,
    val address: String? = null,

    val status: String? = null
)
