/*
 * Groups checkout orders under one business, whose id may be null.
 */
package com.daltalix.nativeapp.checkout

data class CheckoutBusinessGroup(
    val businessId: String?,
    val businessName: String,
    val orders: List<CheckoutOrder>,
)
