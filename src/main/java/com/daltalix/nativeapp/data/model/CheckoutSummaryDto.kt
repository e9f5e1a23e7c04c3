/*
 * Aggregate figures for a checkout, with per-currency totals kept as a list.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Counts and totals default to null when omitted.
 */
data class CheckoutSummaryDto(
    @SerializedName("totals_by_currency")
    val totalsByCurrency: List<CheckoutCurrencyTotalDto>? = null,
    @SerializedName("business_count")
    val businessCount: Int? = null,
    @SerializedName("order_count")
    val orderCount: Int? = null
)
