/*
 * Returns a null content type for every in-range index of items.
 */
package com.daltalix.nativeapp.ui

class IndexedItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
