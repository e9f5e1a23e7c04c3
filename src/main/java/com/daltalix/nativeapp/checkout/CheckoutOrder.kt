/*
 * Holds one normalized order; only the ids, prices and status may be null.
 */
package com.daltalix.nativeapp.checkout

data class CheckoutOrder(
    val purchaseUid: String?,
    val itemId: String?,
    val itemTitle: String,
    val quantity: Int,
    val unitPrice: Double?,
    val totalAmount: Double?,
    val currency: String,
    val status: String?,
    val businessId: String?,
    val businessName: String,
)
