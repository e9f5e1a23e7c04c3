/*
 * Request body for signup, with Gson names that map the properties to snake_case JSON keys.
 */
package com.daltalix.nativeapp.auth.signup

import com.google.gson.annotations.SerializedName

/**
 * business keeps its own name as key, and deviceName is always the fixed default because the
 * repository never sets it.
 */
data class SignupRequest(
    @SerializedName("signup_type") val signupType: String,
    @SerializedName("personal_account") val personalAccount: PersonalAccountRequest,
    val business: BusinessSignupRequest? = null,
    @SerializedName("selected_plan") val selectedPlan: String? = null,
    @SerializedName("billing_period") val billingPeriod: String? = null,
    @SerializedName("accepted_terms") val acceptedTerms: Boolean,
    @SerializedName("accepted_privacy") val acceptedPrivacy: Boolean,
    @SerializedName("device_name") val deviceName: String = "android-app",
)
