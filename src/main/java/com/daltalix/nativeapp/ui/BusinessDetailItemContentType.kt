/*
 * Maps a list index to a content type by applying the supplied function to the shop item at that
 * index.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ShopItem

/**
 * `contentType` for [BusinessDetailScreen] shop items; see [BusinessDetailItemKey].
 */
class BusinessDetailItemContentType(
    private val contentType: (ShopItem) -> Any?,
    private val items: List<ShopItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
