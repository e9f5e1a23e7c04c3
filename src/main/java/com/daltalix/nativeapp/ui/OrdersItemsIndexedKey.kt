/*
 * Maps a lazy-list index to a key by passing both the index and the order at that index to the
 * given function.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Order

class OrdersItemsIndexedKey(
    private val key: (Int, Order) -> Any,
    private val items: List<Order>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
