/*
 * Gson-parsed reply to a like request, echoing the item identifiers and liked state along with the
 * resulting likes_count.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ShopItemLikeResponse(
    val ok: Boolean,
    @SerializedName("item_id")
    val itemId: String? = null,
    @SerializedName("product_uid")
    val productUid: String? = null,
    val liked: Boolean = false,
    @SerializedName("likes_count")
    val likesCount: Int = 0,
    val message: String? = null
)
