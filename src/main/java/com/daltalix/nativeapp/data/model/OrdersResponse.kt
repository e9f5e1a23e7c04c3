/*
 * Reply carrying an order list read from items, orders or data, alongside ok, count and message.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class OrdersResponse(
    val ok: Boolean,
    val count: Int? = null,
    @SerializedName(value = "items", alternate = ["orders", "data"]) val items: List<Order>? = null,
    val message: String? = null
)
