/*
 * Holds the outcome of creating a business. Every field is required except the uid and payment
 * request id, and the next step is a CreateBusinessNextAction.
 */
package com.daltalix.nativeapp.business.create

data class CreateBusinessResult(
    val businessId: Long,
    val businessUid: String?,
    val status: String,
    val planTier: String,
    val subscriptionStatus: String,
    val requiresPayment: Boolean,
    val requiresVerification: Boolean,
    val paymentRequestId: String?,
    val nextAction: CreateBusinessNextAction,
)
