/*
 * Holds one line of an order as Gson reads it from JSON, taking each field from any of several key
 * spellings so that differently shaped payloads fill the same properties. Every property is
 * nullable with a null default, so keys missing from a payload leave that property null.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * On write, Gson emits only each annotation's primary name, and the alternates are used only when
 * reading. If one object holds two spellings of a field, the one read last wins. The unannotated
 * currency is matched by its property name, and total is kept as sent rather than derived from
 * price and quantity.
 */
data class OrderItem(
    @SerializedName(value = "id", alternate = ["order_item_id"]) val id: String? = null,
    @SerializedName("product_uid") val productUid: String? = null,
    @SerializedName(value = "business_id", alternate = ["business_uid"]) val businessId: String? = null,
    @SerializedName(value = "business_name", alternate = ["seller_name", "company_name", "store_name"]) val businessName: String? = null,
    @SerializedName(value = "business_type", alternate = ["seller_type", "company_type"]) val businessType: String? = null,
    @SerializedName(value = "business_address", alternate = ["seller_address", "company_address"]) val businessAddress: String? = null,
    @SerializedName(value = "business_phone", alternate = ["seller_phone", "company_phone"]) val businessPhone: String? = null,
    @SerializedName(value = "business_email", alternate = ["seller_email", "company_email"]) val businessEmail: String? = null,
    @SerializedName(value = "seller_uid", alternate = ["owner_uid", "user_uid"]) val sellerUid: String? = null,
    @SerializedName(value = "item_type", alternate = ["type"]) val itemType: String? = null,
    @SerializedName(value = "title", alternate = ["product_title", "name"]) val title: String? = null,
    @SerializedName(value = "image_url", alternate = ["product_image", "photo", "image"]) val imageUrl: String? = null,
    @SerializedName(value = "quantity", alternate = ["qty", "aantal", "count", "aantal_stuks"]) val quantity: Int? = null,
    @SerializedName(value = "price", alternate = ["unit_price"]) val price: Double? = null,
    @SerializedName(value = "total", alternate = ["line_total", "total_amount"]) val total: Double? = null,
    val currency: String? = null
)
