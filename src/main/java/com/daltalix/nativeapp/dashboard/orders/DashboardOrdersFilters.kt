/*
 * Immutable order-filter values; copy() yields changed sets.
 */
package com.daltalix.nativeapp.dashboard.orders

data class DashboardOrdersFilters(
    val status: String? = "open",
    val currency: String? = null,
    val period: String? = null,
    val query: String = "",
    val customer: String? = null,
    val minAmount: Double? = null,
    val maxAmount: Double? = null,
)
