/*
 * Turns raw order and booking statuses into Dutch display labels and sorts them into cancelled,
 * receipt, open-invoice and paid groups. Every check normalizes first, so casing and surrounding
 * whitespace don't matter.
 */
package com.daltalix.nativeapp.checkout

import java.util.Locale

/**
 * Locale.US keeps lowercasing independent of the device language, and null becomes an empty
 * string.
 */
private fun String?.normalizedStatus(): String =
    this?.trim()?.lowercase(Locale.US).orEmpty()

fun productStatusLabel(status: String?): String =
    when (status.normalizedStatus()) {
        "completed", "complete" -> "Afgerond"
        "paid" -> "Betaald"
        "confirmed" -> "Bevestigd"
        "in_progress" -> "Bezig"
        "canceled", "cancelled" -> "Geannuleerd"
        "refunded" -> "Terugbetaald"
        "pending", "" -> "In behandeling"
        else -> status?.replace('_', ' ')?.replaceFirstChar {
            // Unknown statuses fall back to the raw input, e.g. "on_the_way" becomes "On the way",
            // title-cased with the device locale.
            it.titlecase(Locale.getDefault())
        } ?: "In behandeling"
    }

fun bookingStatusLabel(status: String?): String =
    when (status.normalizedStatus()) {
        "completed", "complete" -> "Afgerond"
        "booked" -> "Ingepland"
        "pending approval", "pending" -> "Wacht op bevestiging"
        "active work", "active_work", "in_progress" -> "In uitvoering"
        "canceled", "cancelled" -> "Geannuleerd"
        "on_hold", "onhold" -> "On hold"
        "reschedule proposed" -> "Nieuw tijdvoorstel"
        else -> status?.replace('_', ' ')?.replaceFirstChar {
            // A null status reaches this branch and ends as "Wacht op bevestiging" through the
            // elvis.
            it.titlecase(Locale.getDefault())
        } ?: "Wacht op bevestiging"
    }

/**
 * English and Dutch words both match, so an already translated label like "Geannuleerd" still
 * counts.
 */
fun isCancelledOrRefunded(status: String?): Boolean =
    status.normalizedStatus() in setOf("cancelled", "canceled", "geannuleerd", "refunded", "terugbetaald")

fun isReceiptStatus(status: String?): Boolean =
    status.normalizedStatus() in setOf("completed", "complete", "afgerond", "paid", "betaald")

fun isOpenInvoiceStatus(status: String?): Boolean {
    val normalized = status.normalizedStatus()
    // A status such as " Confirmed " normalizes to "confirmed" and is open, while "paid" is
    // excluded as a receipt.
    return !isCancelledOrRefunded(normalized) &&
        !isReceiptStatus(normalized) &&
        (normalized.isBlank() || normalized in setOf("pending", "confirmed", "in_progress", "nieuw", "new"))
}

/**
 * This is narrower than isReceiptStatus, because completed orders count as receipts but get no
 * paid label.
 */
fun canShowPaidLabel(status: String?): Boolean =
    status.normalizedStatus() in setOf("paid", "betaald")
