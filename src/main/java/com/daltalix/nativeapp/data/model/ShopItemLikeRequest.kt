/*
 * Gson request body that sets the like state of a shop item, identified by item_id or product_uid.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ShopItemLikeRequest(
    @SerializedName("item_id")
    val itemId: String? = null,
    @SerializedName("product_uid")
    val productUid: String? = null,
    val liked: Boolean
)
