package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ShopItem

/**
 * `() -> Unit` that selects [item] via [onSelectItem].
 */
internal class SelectItemClick(
    private val onSelectItem: (ShopItem) -> Unit,
    private val item: ShopItem,
) : () -> Unit {
    /**
     * Always passes the item captured at construction; the handler holds no index.
     */
    override fun invoke() { onSelectItem(item) }
}
