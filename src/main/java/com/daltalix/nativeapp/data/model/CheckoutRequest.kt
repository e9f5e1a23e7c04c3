/*
 * Checkout request body: a JSON object whose items array holds the cart lines.
 */
package com.daltalix.nativeapp.data.model

data class CheckoutRequest(
    val items: List<CheckoutItemRequest>
)
