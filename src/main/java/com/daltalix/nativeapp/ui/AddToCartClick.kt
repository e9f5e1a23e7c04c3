package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ShopItem

/**
 * `() -> Unit` that adds [item] to the cart via [onAddToCart].
 */
internal class AddToCartClick(
    private val onAddToCart: (ShopItem) -> Unit,
    private val item: ShopItem,
) : () -> Unit {
    /**
     * Always passes the item captured at construction; the handler holds no index.
     */
    override fun invoke() { onAddToCart(item) }
}
