/*
 * Checkout reply parsed by Gson; orderUid accepts order_uid, order_id, id or reference.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only ok lacks a null default; the rest may be absent.
 */
data class CheckoutResponse(
    val ok: Boolean,
    @SerializedName(value = "order_uid", alternate = ["order_id", "id", "reference"])
    val orderUid: String? = null,
    val contact: CheckoutContactDto? = null,
    val orders: List<CheckoutOrderDto>? = null,
    val summary: CheckoutSummaryDto? = null,
    val message: String? = null
)
