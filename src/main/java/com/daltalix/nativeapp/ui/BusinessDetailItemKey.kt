package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ShopItem

/**
 * Lazy-item `key` for [BusinessDetailScreen] shop items: applies [key] to the item at the index.
 */
class BusinessDetailItemKey(
    private val key: (ShopItem) -> Any,
    private val items: List<ShopItem>,
) : (Int) -> Any {
    /**
     * An out-of-range index throws before key runs; key must be unique per item.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
