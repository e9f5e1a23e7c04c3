package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Order

/**
 * Lazy-item `key` for [AccountScreen] receipts: applies [key] to the index and the order at it.
 */
class AccountScreenReceiptKey(
    private val key: (Int, Order) -> Any,
    private val items: List<Order>,
) : (Int) -> Any {
    /**
     * An index outside items throws before key is ever called.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
