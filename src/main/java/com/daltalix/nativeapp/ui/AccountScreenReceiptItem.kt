package com.daltalix.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.daltalix.nativeapp.data.model.Order

/**
 * Emits the customer receipt card for the order at the given index; tapping it selects the
 * order whose receipt is shown.
 */
class AccountScreenReceiptItem(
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
        // Lines are recomputed on every recomposition; only the click handler is remembered, keyed
        // on order, so it is rebuilt when the order at this index changes.
        CustomerOrderCard(
            order = order,
            lines = order.displayLines(state.orderLookupItems(), state.businesses),
            actionLabel = "Tik om bon te bekijken",
            onOpen = remember(order) { ReceiptOrderClick(order, selectedReceiptOrder) },
        )
    }
}
