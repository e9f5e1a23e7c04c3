/*
 * Builds each index's key from the index together with its item.
 */
package com.daltalix.nativeapp.ui

class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
