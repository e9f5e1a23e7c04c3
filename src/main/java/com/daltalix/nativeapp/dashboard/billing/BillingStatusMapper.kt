/*
 * Turns raw billing strings from the server into Dutch labels and messages, and decides which
 * billing actions are allowed. Every function first passes its input through normalizedStatus, so
 * case and surrounding spaces never matter and null becomes the empty string. The payment-report
 * and subscription labels add their own cases and then fall back to the shared statusLabel.
 */
package com.daltalix.nativeapp.dashboard.billing

import com.daltalix.nativeapp.plans.PlanPricing
import java.util.Locale

object BillingStatusMapper {
    fun invoiceStatusLabel(status: String?): String = statusLabel(status)
    fun handlingRequestStatusLabel(status: String?): String = statusLabel(status)

    fun paymentReportStatusLabel(status: String?): String = when (status.normalizedStatus()) {
        "submitted" -> "Betaling doorgegeven"
        "approved" -> "Goedgekeurd"
        else -> statusLabel(status)
    }

    /**
     * "pending" is caught here, so subscriptions show "In afwachting" where an invoice with the
     * same status shows "Openstaand".
     */
    fun subscriptionStatusLabel(status: String?): String = when (status.normalizedStatus()) {
        "active" -> "Actief"
        "pending", "pending_payment" -> "In afwachting"
        "pending_verification" -> "In afwachting van verificatie"
        else -> statusLabel(status)
    }

    fun nextActionLabel(nextAction: String?): String = when (nextAction.normalizedStatus()) {
        "choose_handling" -> "Kies hoe u de betaling wilt afhandelen."
        "wait_for_contact" -> "DaltaLix neemt binnen 48 uur contact met u op via e-mail, telefoon of WhatsApp."
        "report_payment" -> "Geef uw betaling door zodra deze is uitgevoerd."
        "wait_for_review" -> "Uw betaling wordt gecontroleerd."
        "active" -> "Uw pakket is actief."
        "complete_verification" -> "Rond de bedrijfsverificatie af."
        else -> "Controleer hieronder de actuele vervolgstap."
    }

    /**
     * True only for awaiting_payment, contacted or rejected after normalizing, so " Contacted "
     * passes while null or payment_reported does not.
     */
    fun isPaymentReportAllowed(status: String?): Boolean =
        status.normalizedStatus() in setOf("awaiting_payment", "contacted", "rejected")

    /**
     * A null invoice normalizes to the empty string and gives false, and any existing request
     * blocks a new one even while the invoice is still pending.
     */
    fun isHandlingRequestAllowed(
        invoice: BillingInvoice?,
        request: BillingHandlingRequest?
    ): Boolean = invoice?.status.normalizedStatus() == "pending" && request == null

    fun isProfessional(planTier: String?): Boolean = PlanPricing.normalizeTier(planTier) == "middel"

    fun handlingStatusMessage(status: String?): String = when (status.normalizedStatus()) {
        "pending_contact" -> "Uw aanvraag is ontvangen. DaltaLix neemt binnen 48 uur contact met u op."
        "awaiting_payment" -> "Wij wachten op uw betaling."
        "contacted" -> "DaltaLix heeft contact met u opgenomen. Volg de ontvangen instructies."
        "payment_reported" -> "Uw betaling is doorgegeven."
        "under_review" -> "Uw betaling wordt gecontroleerd."
        "paid" -> "Uw betaling is bevestigd."
        "rejected" -> "Uw aanvraag of betaling is afgewezen."
        else -> "De aanvraagstatus is bijgewerkt."
    }

    fun planLabel(planTier: String?): String = PlanPricing.forTier(planTier).name
    fun billingCycleLabel(cycle: String?): String = if (cycle.normalizedStatus() == "year") "Jaar" else "Maand"
    fun handlingMethodLabel(method: String?): String =
        if (method.normalizedStatus() == "cash") "Kasbetaling" else "Bankovermaking"

    /**
     * Compares the normalized value with each entry's apiValue; with no match the raw input is
     * shown unchanged, or an empty string for null.
     */
    fun paymentMethodLabel(method: String?): String =
        BillingPaymentMethod.entries
            .firstOrNull { it.apiValue == method.normalizedStatus() }
            ?.label
            ?: method.orEmpty()

    private fun statusLabel(status: String?): String = when (status.normalizedStatus()) {
        "payment_reported" -> "Betaling doorgegeven"
        "pending" -> "Openstaand"
        "contacted" -> "Contact opgenomen"
        "under_review" -> "In controle"
        "awaiting_payment" -> "Wacht op betaling"
        "paid" -> "Betaald"
        "cancelled" -> "Geannuleerd"
        "expired" -> "Verlopen"
        "rejected" -> "Afgewezen"
        "pending_contact" -> "Aanvraag ontvangen"
        else -> status?.replace('_', ' ')
            ?.replaceFirstChar { character ->
                character.titlecase(java.util.Locale.getDefault())
            }
            .orEmpty()
            .ifBlank { "Onbekend" }
    }

    /**
     * Locale.US keeps lowercasing the same whatever the device language, so the ASCII status keys
     * still match.
     */
    private fun String?.normalizedStatus(): String = this?.trim()?.lowercase(Locale.US).orEmpty()
}
