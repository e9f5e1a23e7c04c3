package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Order

/**
 * `contentType` for [AccountScreen] receipts; always null. See [AccountScreenReceiptKey].
 */
class AccountScreenReceiptContentType(
    private val items: List<Order>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Read only so an out-of-range index throws, as the key function does.
        items[index]
        return null
    }
}
