/*
 * Turns a per-row content-type function into a lookup from row index to that row's type.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ShopItem

class LikedItemContentTypeAt(
    private val contentType: (List<ShopItem>) -> Any?,
    private val items: List<List<ShopItem>>
) : (Int) -> Any? {
    override fun invoke(rowIndex: Int): Any? = contentType(items[rowIndex])
}
