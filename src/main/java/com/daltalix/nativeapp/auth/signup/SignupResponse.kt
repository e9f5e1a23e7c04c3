/*
 * Holds a signup reply parsed with Gson: a success flag, an optional user, business and token with
 * its type and expiry, redirect and status strings, and error messages keyed by field name.
 */
package com.daltalix.nativeapp.auth.signup

import com.google.gson.annotations.SerializedName
import com.daltalix.nativeapp.data.model.Business

/**
 * Gson fills success from either the success or ok key, and maps the snake_case keys to camelCase
 * properties.
 */
data class SignupResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    val message: String? = null,
    val user: SignupUserDto? = null,
    val business: Business? = null,
    val token: String? = null,
    @SerializedName("token_type")
    val tokenType: String? = null,
    @SerializedName("expires_at")
    val expiresAt: String? = null,
    @SerializedName("redirect_type")
    val redirectType: String? = null,
    @SerializedName("subscription_status")
    val subscriptionStatus: String? = null,
    @SerializedName("verification_status")
    val verificationStatus: String? = null,
    @SerializedName("field_errors")
    val fieldErrors: Map<String, String>? = null,
)
