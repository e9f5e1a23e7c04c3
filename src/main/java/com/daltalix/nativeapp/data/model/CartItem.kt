package com.daltalix.nativeapp.data.model

/** Single cart line. */
data class CartItem(
    val shopItem: ShopItem,
    val quantity: Int
)
