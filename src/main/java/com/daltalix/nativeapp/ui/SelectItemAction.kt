/*
 * Binds one shop item to a select callback, forming a no-argument action that passes the item on.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ShopItem

internal class SelectItemAction(
    private val onSelectItem: (ShopItem) -> Unit,
    private val item: ShopItem,
) : Function0<Unit> {
    override fun invoke() {
        onSelectItem(item)
    }
}
