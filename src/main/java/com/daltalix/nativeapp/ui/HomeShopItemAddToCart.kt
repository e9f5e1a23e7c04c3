/*
 * Zero-argument callback that passes its captured ShopItem to onAddToCart each time it is invoked.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ShopItem

private class HomeShopItemAddToCart(
    private val onAddToCart: (ShopItem) -> Unit,
    private val item: ShopItem
) : () -> Unit {
    override fun invoke() {
        onAddToCart(item)
    }
}
