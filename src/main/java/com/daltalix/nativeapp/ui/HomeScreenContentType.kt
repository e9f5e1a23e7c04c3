/*
 * Maps a list index to a content type by handing the ShopItem at that index to contentType.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ShopItem

internal class HomeScreenContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<ShopItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
