/*
 * Maps a list index to a key by handing the ShopItem at that index to the key function.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ShopItem

internal class HomeScreenKey(
    private val key: (Any) -> Any,
    private val items: List<ShopItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
