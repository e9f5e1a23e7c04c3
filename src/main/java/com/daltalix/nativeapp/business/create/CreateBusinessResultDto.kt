/*
 * Gson model of the data block inside CreateBusinessResponse, mapping snake_case keys to
 * properties. Every property has a default, so a missing key leaves zero, false or null.
 */
package com.daltalix.nativeapp.business.create

import com.google.gson.annotations.SerializedName

/**
 * Here status, planTier, subscriptionStatus and nextAction are nullable strings, but
 * CreateBusinessResult requires them, so any conversion must supply values when they are missing.
 */
data class CreateBusinessResultDto(
    @SerializedName("business_id") val businessId: Long = 0L,
    @SerializedName("business_uid") val businessUid: String? = null,
    val status: String? = null,
    @SerializedName("plan_tier") val planTier: String? = null,
    @SerializedName("subscription_status") val subscriptionStatus: String? = null,
    @SerializedName("requires_payment") val requiresPayment: Boolean = false,
    @SerializedName("requires_verification") val requiresVerification: Boolean = false,
    @SerializedName("payment_request_id") val paymentRequestId: String? = null,
    @SerializedName("next_action") val nextAction: String? = null,
)
