/*
 * Maps backend invoice status strings, including Dutch aliases, onto a fixed enum.
 */
package com.daltalix.nativeapp.billing

import java.util.Locale

enum class InvoiceStatus(val apiValue: String) {
    PENDING("pending"),
    PAID("paid"),
    CANCELLED("cancelled"),
    EXPIRED("expired"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Input is trimmed and lowercased with Locale.US first, so " Open " gives PENDING; null or
         * unlisted values give UNKNOWN.
         */
        fun from(value: String?): InvoiceStatus = when (value?.trim()?.lowercase(Locale.US)) {
            "open", "pending" -> PENDING
            "paid", "betaald" -> PAID
            "cancelled", "canceled", "geannuleerd" -> CANCELLED
            "expired", "verlopen" -> EXPIRED
            else -> UNKNOWN
        }
    }
}
