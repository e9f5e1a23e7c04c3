/*
 * Carries business details for Gson serialization; name, category and description are required,
 * and the rest are nullable and null by default.
 */
package com.daltalix.nativeapp.auth.signup

import com.google.gson.annotations.SerializedName

data class BusinessSignupRequest(
    val name: String,
    val category: String,
    val description: String,
    val phone: String? = null,
    val whatsapp: String? = null,
    val email: String? = null,
    val district: String? = null,
    val address: String? = null,
    @SerializedName("opening_hours")
    val openingHours: String? = null,
    val website: String? = null
)
