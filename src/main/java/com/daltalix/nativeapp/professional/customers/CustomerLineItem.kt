/*
 * Renders one customer row in a lazy list by taking the customer at the given index and passing it
 * a click handler that stores that customer's id in the shared selectedCustomerId state.
 */
package com.daltalix.nativeapp.professional.customers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CustomerLineItem(
    private val items: List<CustomerProfileUiModel>,
    private val selectedCustomerId: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index past the end of items throws IndexOutOfBoundsException.
        val customer = items[index]
        // The click handler is kept across recompositions until the customer changes
        val onClick: () -> Unit = remember(customer) { { selectedCustomerId.value = customer.id } }
        CustomerLineRow(
            model = customer,
            onClick = onClick,
        )
    }
}
