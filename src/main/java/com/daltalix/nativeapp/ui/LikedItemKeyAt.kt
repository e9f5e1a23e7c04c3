/*
 * Turns a per-row key function into a lookup from row index to that row's key.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ShopItem

class LikedItemKeyAt(
    private val key: (List<ShopItem>) -> Any,
    private val items: List<List<ShopItem>>
) : (Int) -> Any {
    override fun invoke(rowIndex: Int): Any = key(items[rowIndex])
}
