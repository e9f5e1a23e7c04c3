/*
 * Holds checkout totals grouped per currency, plus business and order counts.
 */
package com.daltalix.nativeapp.checkout

data class CheckoutSummary(
    val totalsByCurrency: List<CheckoutCurrencyTotal>,
    val businessCount: Int,
    val orderCount: Int,
)
