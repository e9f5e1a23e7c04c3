/*
 * Gson model of the eligibility payload, which maps snake_case JSON keys onto these properties.
 */
package com.daltalix.nativeapp.business.create

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and any key missing from the
 * JSON keeps its default.
 */
data class CreateBusinessEligibilityDto(
    @SerializedName("can_create_business") val canCreateBusiness: Boolean = true,
    @SerializedName("has_active_free_business") val hasActiveFreeBusiness: Boolean = false,
    @SerializedName("active_free_business") val activeFreeBusiness: ActiveFreeBusinessDto? = null,
    @SerializedName("can_create_free_business") val canCreateFreeBusiness: Boolean = true,
    @SerializedName("can_create_paid_business") val canCreatePaidBusiness: Boolean = true,
    val message: String? = null,
)
