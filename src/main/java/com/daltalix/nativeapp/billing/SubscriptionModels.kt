/*
 * Subscription helpers that convert a Business into a SubscriptionState, choose the Dutch lock
 * message for a gated feature, and parse backend verification flags and timestamps. The lock
 * message checks the state's normalized status first. It uses the per-feature text only when the
 * status is not pending payment, pending verification or expired.
 */
package com.daltalix.nativeapp.billing

import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.plans.PlanPricing
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

fun Business.toSubscriptionState(): SubscriptionState {
    // Tier and label come from the PlanPricing entry rather than the raw business field, so labels
    // follow the pricing table.
    val plan = PlanPricing.forTier(planTier)
    return SubscriptionState(
        businessId = id.toLongOrNull() ?: 0L,
        planTier = plan.tier,
        planLabel = plan.name,
        subscriptionStatus = (subscriptionStatus ?: "").ifBlank { "unknown" },
        billingCycle = billingCycle,
        subscriptionStartedAt = subscriptionStartedAt,
        subscriptionExpiresAt = subscriptionExpiresAt,
        nextInvoiceAt = nextInvoiceAt,
        isPublicVisible = isPublicVisible,
        verificationStatus = verificationStatus,
        isVerified = isVerified,
        activeInvoice = activeInvoice
    )
}

fun professionalFeatureLockMessage(
    state: SubscriptionState?,
    feature: SubscriptionFeature
): String {
    // A null state leaves status null, which reaches the else branch and returns the feature text.
    val status = state?.normalizedStatus
    val featureMessage = when (feature) {
        SubscriptionFeature.Calendar ->
            "Kalender en planning zijn onderdeel van Professional. Activeer Professional om afspraken overzichtelijk te beheren."

        SubscriptionFeature.CustomerRegister ->
            "Klantregister is onderdeel van Professional. Hiermee houdt u klanten centraal bij en kunt u ze beter opvolgen."

        SubscriptionFeature.CustomerNotes ->
            "Klantnotities zijn onderdeel van Professional. Hiermee legt u afspraken, voorkeuren en opvolging per klant vast."

        SubscriptionFeature.SalesInsights ->
            "Verkoopinzichten zijn onderdeel van Professional. Hiermee krijgt u beter zicht op prestaties en groei."
    }
    // Status outranks feature: an EXPIRED state gets the renewal text for all four features alike.
    return when (status) {
        SubscriptionStatus.PENDING_PAYMENT ->
            "U heeft Professional gekozen. Deze functie wordt beschikbaar nadat uw betaling is bevestigd en verificatie is afgerond."
        SubscriptionStatus.PENDING_VERIFICATION ->
            "Uw betaling is ontvangen. Deze functie wordt beschikbaar zodra uw verificatie is goedgekeurd."
        SubscriptionStatus.EXPIRED -> "Uw abonnement is verlopen. Verleng uw pakket om deze functie opnieuw te gebruiken."
        else -> featureMessage
    }
}

internal fun String?.isPendingVerification(): Boolean {
    val value = this?.trim()?.lowercase(Locale.US)
    // Only these three values match after trimming and lowercasing; null is not in the set, so it
    // gives false.
    return value in setOf("pending", "in_review", "pending_verification")
}

// Drops fractional seconds and a trailing "Z", then tries each known backend format in turn.
internal fun String.parseBackendDate(): LocalDateTime? {
    // An input shaped like yyyy-MM-ddTHH:mm:ss.SSSZ comes out as yyyy-MM-dd HH:mm:ss.
    val normalized = replace("T", " ").substringBefore(".").removeSuffix("Z")
    val patterns = listOf(
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US),
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US),
        DateTimeFormatter.ISO_LOCAL_DATE_TIME
    )
    for (formatter in patterns) {
        // A failed parse throws and runCatching swallows it; the non-local return exits on the
        // first success, so null is returned only after every pattern fails.
        runCatching { return LocalDateTime.parse(normalized, formatter) }
    }
    return null
}
