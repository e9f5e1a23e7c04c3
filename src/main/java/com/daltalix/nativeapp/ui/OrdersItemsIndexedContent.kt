/*
 * Renders one order row of a lazy list. It takes the order at the index and builds its display
 * lines from the state's lookup items and businesses. It then shows the order in a customer order
 * card. Clicking the card stores that order in the selected-invoice state passed to the
 * constructor.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.daltalix.nativeapp.data.model.Order

class OrdersItemsIndexedContent(
    private val items: List<Order>,
    private val state: MainUiState,
    private val selectedInvoiceOrderState: MutableState<Order?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // The lines are computed again on every recomposition; they are not remembered.
        val lines = item.displayLines(state.orderLookupItems(), state.businesses)
        // A different order at this index rebuilds the click handler.
        val orderClickAction = remember(item) { { selectedInvoiceOrderState.value = item } }
        CustomerOrderCard(item, lines, "Tik om factuur te bekijken", orderClickAction)
    }
}
