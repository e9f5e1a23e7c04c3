/*
 * Renders one invoice row of a lazy list. It reads the order at the index and builds its display
 * lines from the UI state's lookup items and businesses. It then shows the order in a card, and
 * tapping the card writes that order into the shared selected-receipt state.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.daltalix.nativeapp.data.model.Order

/**
 * Emits the [CustomerOrderCard] for the order at the given index; tapping it selects the order.
 */
class AccountScreenInvoiceItem(
    private val items: List<Order>,
    private val state: MainUiState,
    private val selectedReceiptOrder: MutableState<Order?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val order = items[index]
        // The click handler is remembered with the order as its key, so recompositions with the
        // same order reuse one handler.
        CustomerOrderCard(
            order = order,
            lines = order.displayLines(state.orderLookupItems(), state.businesses),
            actionLabel = "Tik om factuur te bekijken",
            onOpen = remember(order) { InvoiceOrderClick(order, selectedReceiptOrder) },
        )
    }
}
