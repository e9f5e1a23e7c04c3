/*
 * Bundles a checkout's contact, orders, summary and business groups; isMultiBusiness is true once
 * summary.businessCount exceeds one.
 */
package com.daltalix.nativeapp.checkout

data class CheckoutResult(
    val contact: CheckoutContact?,
    val orders: List<CheckoutOrder>,
    val summary: CheckoutSummary,
    val businessGroups: List<CheckoutBusinessGroup>,
    val message: String?,
) {
    val isMultiBusiness = summary.businessCount > 1
}
