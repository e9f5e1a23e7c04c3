package com.daltalix.nativeapp.ui

import androidx.compose.runtime.MutableState

import com.daltalix.nativeapp.data.model.Order

/**
 * Click handler for an invoice card: selects [order] as the order whose receipt is shown.
 */
internal class InvoiceOrderClick(
    private val order: Order,
    private val selectedReceiptOrder: MutableState<Order?>,
) : () -> Unit {
    override fun invoke() {
        // Writes the same state as ReceiptOrderClick, so the latest tap of either kind wins.
        selectedReceiptOrder.value = order
    }
}
