/*
 * Helpers that turn revenue values into display text and API parameters: amounts with two decimals
 * behind an upper-case currency code, signed growth percentages, Dutch status labels and a
 * currency code folded to USD, EUR or SRD.
 */
package com.daltalix.nativeapp.dashboard.revenue

import java.util.Locale

fun formatRevenueCurrency(amount: Double, currency: String): String =
    "${currency.uppercase(Locale.US)} ${String.format(Locale.US, "%.2f", amount)}"

fun formatGrowthPercentage(value: Double?): String? =
    value?.let {
        // Only positive values get a plus, so 12.34 gives "+12.3%" and zero gives "0.0%".
        val prefix = if (it > 0) "+" else ""
        "$prefix${String.format(Locale.US, "%.1f", it)}%"
    }

fun formatPeriodLabel(period: RevenuePeriod): String = period.label

fun mapViewModeToApi(viewMode: RevenueViewMode): String = viewMode.apiValue

fun mapPeriodToApi(period: RevenuePeriod): String = period.apiValue

/**
 * Null, blank or any unrecognised code falls back to SRD.
 */
fun normalizeRevenueCurrency(currency: String?): String =
    when (currency?.trim()?.uppercase(Locale.US)) {
        "USD", "US$" -> "USD"
        "EUR", "EURO" -> "EUR"
        else -> "SRD"
    }

fun mapStatusToDutch(status: String?): String =
    when (status?.trim()?.lowercase(Locale.US)) {
        "paid" -> "Betaald"
        "unpaid", "open" -> "Openstaand"
        "pending" -> "Wachtend"
        "confirmed" -> "Bevestigd"
        "in_progress" -> "Bezig"
        "completed" -> "Afgerond"
        "cancelled" -> "Geannuleerd"
        "refunded" -> "Terugbetaald"
        else -> "Onbekend"
    }
