/*
 * Gson body for a profile update. The business id is sent as "business_id" and every other field
 * goes out under its own name.
 */
package com.daltalix.nativeapp.dashboard.businessprofile

import com.google.gson.annotations.SerializedName

data class BusinessProfileUpdateRequest(
    @SerializedName("business_id")
    val businessId: Long,
    val naam: String,
    val type: String,
    val beschrijving: String,
    val adres: String,
    val telefoonnummer: String,
    val email: String,
    val website: String,
    val openingstijden: String
)
