/*
 * Maps the backend's free-form status words, in English or Dutch, onto a fixed set of statuses,
 * with UNKNOWN as the fallback.
 */
package com.daltalix.nativeapp.billing

import java.util.Locale

enum class SubscriptionStatus(val apiValue: String) {
    /**
     * from() never reads apiValue, so a new alias must be added to its when branches.
     */
    ACTIVE("active"),
    PENDING_PAYMENT("pending_payment"),
    PENDING_VERIFICATION("pending_verification"),
    EXPIRED("expired"),
    CANCELLED("cancelled"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Input is trimmed and lowercased with Locale.US, so " Paid " gives ACTIVE; null, blank or
         * unlisted text gives UNKNOWN.
         */
        fun from(
            value: String?,
            invoiceStatus: InvoiceStatus? = null,
            verificationStatus: String? = null
        ): SubscriptionStatus = when (value?.trim()?.lowercase(Locale.US)) {
            "active", "approved", "verified", "betaald", "paid" -> ACTIVE
            "pending_payment", "payment_pending" -> PENDING_PAYMENT
            "pending_verification", "verification_pending", "in_review" -> PENDING_VERIFICATION
            "pending" -> {
                // A paid invoice or a running verification means only the verification is still outstanding.
                if (invoiceStatus == InvoiceStatus.PAID || verificationStatus.isPendingVerification()) {
                    PENDING_VERIFICATION
                } else {
                    // A bare pending with neither a PAID invoice nor a pending verification is
                    // read as still awaiting payment.
                    PENDING_PAYMENT
                }
            }
            "expired", "verlopen" -> EXPIRED
            "cancelled", "canceled", "geannuleerd" -> CANCELLED
            else -> UNKNOWN
        }
    }
}
