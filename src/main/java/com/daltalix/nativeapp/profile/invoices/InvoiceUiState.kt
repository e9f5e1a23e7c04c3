/*
 * Screen state for the invoice list: the active filters together with the paging state of Order
 * items.
 */
package com.daltalix.nativeapp.profile.invoices

import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.paging.PaginationState

data class InvoiceUiState(
    val filters: InvoiceFilters = InvoiceFilters(),
    val paging: PaginationState<Order> = PaginationState(),
)
