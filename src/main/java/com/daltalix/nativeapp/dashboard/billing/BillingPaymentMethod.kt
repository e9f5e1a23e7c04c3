/*
 * Each payment method pairs its API string, the lowercase constant name, with a Dutch display
 * label.
 */
package com.daltalix.nativeapp.dashboard.billing

enum class BillingPaymentMethod(val apiValue: String, val label: String) {
    CASH("cash", "Kasbetaling"),
    BANK_TRANSFER("bank_transfer", "Bankovermaking"),
    BANK_DEPOSIT("bank_deposit", "Bankstorting"),
    OTHER("other", "Anders"),
}
