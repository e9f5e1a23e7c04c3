/*
 * Maps a list index to a content type by applying the given function to the element at that index.
 */
package com.daltalix.nativeapp.ui

class ShopItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
