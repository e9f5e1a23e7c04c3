package com.daltalix.nativeapp.ui

/**
 * Returns the key of the item at index; a lazy list needs it non-null.
 */
class ShopItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
