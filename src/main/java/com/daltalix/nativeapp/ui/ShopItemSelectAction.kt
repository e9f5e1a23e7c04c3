/*
 * No-argument action that calls onSelectItem with the ShopItem captured at construction.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ShopItem

internal class ShopItemSelectAction(
    private val onSelectItem: (ShopItem) -> Unit,
    private val item: ShopItem,
) : () -> Unit {
    override fun invoke() = onSelectItem(item)
}
