package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Order

/**
 * Every order row gets a null content type, after the index has been checked.
 */
class OrdersNullContentType(
    private val items: List<Order>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The item is read so that an out-of-range index still fails
        items[index]
        return null
    }
}
