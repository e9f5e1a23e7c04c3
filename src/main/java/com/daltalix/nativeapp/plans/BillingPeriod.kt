/*
 * Maps free-form period text to Month or Year, and null, blank or unrecognised input falls back to
 * Month.
 */
package com.daltalix.nativeapp.plans

import java.util.Locale

enum class BillingPeriod(val apiValue: String) {
    Month("month"),
    Year("year");

    companion object {
        fun from(value: String?): BillingPeriod = when (value?.trim()?.lowercase(Locale.US)) {
            "year", "yearly", "jaar", "jaarlijks", "annual" -> Year
            else -> Month
        }
    }
}
