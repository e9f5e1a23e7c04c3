/*
 * Binds one shop item to an add-to-cart callback, forming a no-argument action that passes the
 * item on.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ShopItem

internal class AddToCartAction(
    private val onAddToCart: (ShopItem) -> Unit,
    private val item: ShopItem,
) : Function0<Unit> {
    override fun invoke() {
        onAddToCart(item)
    }
}
