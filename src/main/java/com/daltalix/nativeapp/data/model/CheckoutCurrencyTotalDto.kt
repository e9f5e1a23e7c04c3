/*
 * One currency's checkout total; both fields are nullable and their JSON keys match the property
 * names.
 */
package com.daltalix.nativeapp.data.model

data class CheckoutCurrencyTotalDto(
    val currency: String? = null,
    val total: Double? = null,
)
