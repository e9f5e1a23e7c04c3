/*
 * Gson envelope carrying one optional shop item plus an optional message.
 */
package com.daltalix.nativeapp.data.model

data class ShopItemResponse(
    val ok: Boolean,
    val item: ShopItem? = null,
    val message: String? = null
)
