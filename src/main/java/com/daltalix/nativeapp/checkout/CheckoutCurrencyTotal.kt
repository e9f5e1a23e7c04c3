package com.daltalix.nativeapp.checkout

/**
 * Pairs a currency string with a total amount held as a Double.
 */
data class CheckoutCurrencyTotal(
    val currency: String,
    val total: Double,
)
