/*
 * Describes a user account with contact details, verification and business flags, and its linked
 * Business records.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName tags map snake_case JSON keys such as user_uid onto these camelCase properties;
 * unannotated fields keep their own names.
 */
data class AuthUser(
    val id: String,
    @SerializedName("user_uid") val userUid: String,
    @SerializedName("account_type") val accountType: String? = null,
    @SerializedName("full_name") val fullName: String? = null,
    val email: String,
    val phone: String? = null,
    @SerializedName("profile_photo") val profilePhoto: String? = null,
    @SerializedName("has_business") val hasBusiness: Boolean = false,
    @SerializedName("email_verified") val emailVerified: Boolean = false,
    @SerializedName("primary_business") val primaryBusiness: Business? = null,
    val businesses: List<Business> = emptyList()
)
