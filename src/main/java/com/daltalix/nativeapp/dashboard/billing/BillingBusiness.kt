/*
 * Plain model of a business's plan and subscription; only the verification status and expiry can
 * be null.
 */
package com.daltalix.nativeapp.dashboard.billing

data class BillingBusiness(
    val id: Long,
    val name: String,
    val planTier: String,
    val subscriptionStatus: String,
    val billingCycle: String,
    val verificationStatus: String?,
    val subscriptionExpiresAt: String? = null,
)
