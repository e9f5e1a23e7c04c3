/*
 * Request body entry for one cart line, mapped to snake_case JSON keys through Gson annotations.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only productUid and quantity are required; other identifiers default to null.
 */
data class CheckoutItemRequest(
    @SerializedName("product_uid")
    val productUid: String,
    @SerializedName("item_id")
    val itemId: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("product_id")
    val productId: String? = null,
    @SerializedName("business_id")
    val businessId: String? = null,
    @SerializedName("item_type")
    val itemType: String? = null,
    val quantity: Int
)
