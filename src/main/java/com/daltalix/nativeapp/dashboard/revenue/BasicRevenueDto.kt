/*
 * Wraps per-currency revenue entries; the list defaults to null, not empty.
 */
package com.daltalix.nativeapp.dashboard.revenue

data class BasicRevenueDto(
    val currencies: List<BasicCurrencyRevenueDto>? = null
)
