/*
 * Holds a business's subscription record as Gson reads it from snake_case JSON, and turns its raw
 * strings into a normalized tier and status that drive feature gating and the Dutch UI texts.
 * Every derived property is a getter, so the status is recomputed from subscriptionStatus, the
 * active invoice's status and verificationStatus on each access. The label, the payment message
 * and both button flags branch on that one status, while expiry warnings also depend on
 * daysRemaining and the current clock.
 */
package com.daltalix.nativeapp.billing

import com.google.gson.annotations.SerializedName
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

data class SubscriptionState(
    @SerializedName("business_id") val businessId: Long,
    @SerializedName("plan_tier") val planTier: String,
    @SerializedName("plan_label") val planLabel: String,
    @SerializedName("subscription_status") val subscriptionStatus: String,
    @SerializedName("billing_cycle") val billingCycle: String? = null,
    @SerializedName("subscription_started_at") val subscriptionStartedAt: String? = null,
    @SerializedName("subscription_expires_at") val subscriptionExpiresAt: String? = null,
    @SerializedName("next_invoice_at") val nextInvoiceAt: String? = null,
    @SerializedName("is_public_visible") val isPublicVisible: Boolean = true,
    @SerializedName("verification_status") val verificationStatus: String? = null,
    @SerializedName("is_verified") val isVerified: Boolean = false,
    @SerializedName("active_invoice") val activeInvoice: PaymentRequest? = null
) {
    val normalizedPlanTier: PlanTier
        get() = PlanTier.from(planTier)

    /**
     * The invoice and verification values matter only when the raw status is the bare word
     * pending, where they decide between awaiting payment and awaiting verification.
     */
    val normalizedStatus: SubscriptionStatus
        get() = SubscriptionStatus.from(
            value = subscriptionStatus,
            invoiceStatus = activeInvoice?.invoiceStatus,
            verificationStatus = verificationStatus
        )

    /**
     * PENDING_VERIFICATION counts as not usable, even when payment has been received.
     */
    val isSubscriptionUsable: Boolean
        get() = normalizedStatus == SubscriptionStatus.ACTIVE

    /**
     * This when has no else branch, so the compiler requires a branch for each feature; all four
     * shown features need the MIDDEL tier, an ACTIVE status and isVerified.
     */
    fun canAccessFeature(feature: SubscriptionFeature): Boolean = when (feature) {
        SubscriptionFeature.Calendar,
        SubscriptionFeature.CustomerRegister,
        SubscriptionFeature.CustomerNotes,
        SubscriptionFeature.SalesInsights -> {
            normalizedPlanTier == PlanTier.MIDDEL &&
                normalizedStatus == SubscriptionStatus.ACTIVE &&
                isVerified
        }
    }

    /**
     * Expired, cancelled and unknown texts leave out planLabel, since they do not describe a
     * chosen plan.
     */
    fun subscriptionDisplayLabel(): String = when (normalizedStatus) {
        SubscriptionStatus.ACTIVE -> "$planLabel actief"
        SubscriptionStatus.PENDING_PAYMENT -> "$planLabel gekozen, betaling in behandeling"
        SubscriptionStatus.PENDING_VERIFICATION -> "$planLabel betaling ontvangen, verificatie in behandeling"
        SubscriptionStatus.EXPIRED -> "Abonnement verlopen"
        SubscriptionStatus.CANCELLED -> "Abonnement geannuleerd"
        SubscriptionStatus.UNKNOWN -> "Abonnementstatus onbekend"
    }

    fun paymentStatusMessage(): String = when (normalizedStatus) {
        SubscriptionStatus.ACTIVE -> {
            // The raw expiry string is shown as sent, without parsing or formatting.
            if (subscriptionExpiresAt != null) {
                "Uw pakket is actief tot $subscriptionExpiresAt."
            } else {
                "Uw pakket is actief."
            }
        }
        SubscriptionStatus.PENDING_PAYMENT ->
            "Uw pakket wordt geactiveerd nadat DaltaLix uw betaling heeft bevestigd."
        SubscriptionStatus.PENDING_VERIFICATION ->
            "Uw betaling is ontvangen. Professional wordt volledig actief zodra de verificatie is goedgekeurd."
        SubscriptionStatus.EXPIRED ->
            "Uw abonnement is verlopen. Verleng uw pakket om opnieuw zichtbaar te worden en functies te gebruiken."
        SubscriptionStatus.CANCELLED ->
            "Uw abonnement is geannuleerd. Kies een pakket om opnieuw te starten."
        SubscriptionStatus.UNKNOWN ->
            "Vernieuw de status om uw abonnement te controleren."
    }

    fun shouldShowRenewButton(): Boolean =
        normalizedStatus in setOf(SubscriptionStatus.EXPIRED, SubscriptionStatus.CANCELLED)

    fun shouldShowPaymentInstructions(): Boolean =
        normalizedStatus == SubscriptionStatus.PENDING_PAYMENT

    // Whole days until expiry, never negative; null when no parsable expiry date is known.
    fun daysRemaining(): Long? {
        val expiresAt = subscriptionExpiresAt ?: return null
        val expiry = expiresAt.parseBackendDate() ?: return null
        // LocalDateTime.now uses the device's default time zone, and DAYS.between truncates, so 47
        // hours left gives 1 day.
        val now = LocalDateTime.now()
        return ChronoUnit.DAYS.between(now, expiry).coerceAtLeast(0)
    }

    /**
     * Returns null whenever daysRemaining is null, so an EXPIRED status without a parsable expiry
     * date gets no warning.
     */
    fun expiryWarning(): String? {
        val days = daysRemaining() ?: return null
        return when {
            // This is checked before the day counts, because an expired date is clamped to 0 and
            // would otherwise read as expiring today.
            normalizedStatus == SubscriptionStatus.EXPIRED -> "Uw abonnement is verlopen."
            days == 0L -> "Uw abonnement verloopt vandaag."
            // Covers 1 to 3 days; 4 to 7 days show the count, and 8 or more return null.
            days <= 3 -> "Uw abonnement verloopt bijna. Verleng tijdig om zichtbaar te blijven."
            days <= 7 -> "Uw abonnement verloopt over $days dagen."
            else -> null
        }
    }
}
