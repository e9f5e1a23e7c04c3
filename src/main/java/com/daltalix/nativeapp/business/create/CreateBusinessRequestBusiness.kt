/*
 * Carries a new business's details for a create request; Gson writes the opening hours and website
 * or social fields under snake_case keys.
 */
package com.daltalix.nativeapp.business.create

import com.google.gson.annotations.SerializedName

/**
 * Optional contact and location fields default to null, so callers may leave them out.
 */
data class CreateBusinessRequestBusiness(
    val name: String,
    val type: String,
    val description: String,
    val phone: String,
    val whatsapp: String? = null,
    val email: String? = null,
    val district: String,
    val address: String? = null,
    @SerializedName("opening_hours") val openingHours: String? = null,
    @SerializedName("website_or_social") val websiteOrSocial: String? = null,
)
