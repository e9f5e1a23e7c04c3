/*
 * Gson shape for a business's billing fields, mapped from snake_case keys; every parameter has a
 * default, so an absent key keeps it, e.g. a missing plan_tier gives "gratis".
 */
package com.daltalix.nativeapp.dashboard.billing

import com.google.gson.annotations.SerializedName

/**
 * The name field also accepts "naam" or "business_name" keys.
 */
data class BillingBusinessDto(
    val id: Long = 0,
    @SerializedName(value = "name", alternate = ["naam", "business_name"]) val name: String = "",
    @SerializedName("plan_tier") val planTier: String = "gratis",
    @SerializedName("subscription_status") val subscriptionStatus: String = "",
    @SerializedName("billing_cycle") val billingCycle: String = "month",
    @SerializedName("verification_status") val verificationStatus: String? = null,
    @SerializedName("subscription_expires_at") val subscriptionExpiresAt: String? = null,
)
