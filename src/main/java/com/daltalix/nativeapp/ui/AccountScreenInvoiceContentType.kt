/*
 * Gives every invoice row in the lazy list a null content type.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Order

/**
 * `contentType` for [AccountScreen] invoices; always null.
 */
class AccountScreenInvoiceContentType(
    private val items: List<Order>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an index outside items, though the order read is discarded.
        items[index]
        return null
    }
}
