/*
 * Zero-argument callback that hands its captured ShopItem to onSelectItem whenever it is invoked.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ShopItem

private class HomeShopItemSelection(
    private val onSelectItem: (ShopItem) -> Unit,
    private val item: ShopItem
) : () -> Unit {
    override fun invoke() {
        onSelectItem(item)
    }
}
