/*
 * One order record in a checkout reply; alternate names let differing server keys fill one
 * property.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so absent keys stay null; when serializing, Gson writes only
 * the primary name, such as purchase_uid.
 */
data class CheckoutOrderDto(
    @SerializedName(value = "purchase_uid", alternate = ["order_uid", "uid", "reference"])
    val purchaseUid: String? = null,
    @SerializedName("item_id")
    val itemId: String? = null,
    @SerializedName("item_title")
    val itemTitle: String? = null,
    val quantity: Int? = null,
    @SerializedName(value = "unit_price", alternate = ["price"])
    val unitPrice: Double? = null,
    @SerializedName(value = "total_amount", alternate = ["total", "amount"])
    val totalAmount: Double? = null,
    val currency: String? = null,
    val status: String? = null,
    @SerializedName("business_id")
    val businessId: String? = null,
    @SerializedName("business_name")
    val businessName: String? = null
)
