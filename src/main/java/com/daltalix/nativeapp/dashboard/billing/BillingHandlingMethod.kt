/*
 * Payment handling options, each pairing the API string with a display label.
 */
package com.daltalix.nativeapp.dashboard.billing

enum class BillingHandlingMethod(val apiValue: String, val label: String) {
    CASH("cash", "Kasbetaling"),
    BANK_TRANSFER("bank_transfer", "Bankovermaking"),
}
