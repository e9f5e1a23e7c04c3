package com.daltalix.nativeapp.ui

import androidx.compose.runtime.MutableState

import com.daltalix.nativeapp.data.model.Order

/**
 * Click handler for a receipt card: selects [order] as the order whose receipt is shown.
 */
internal class ReceiptOrderClick(
    private val order: Order,
    private val selectedReceiptOrder: MutableState<Order?>,
) : () -> Unit {
    override fun invoke() {
        // Writing the state replaces any earlier selection and recomposes whatever reads it.
        selectedReceiptOrder.value = order
    }
}
