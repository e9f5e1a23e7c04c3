/*
 * Holds the dashboard orders screen state: the active filters and the paging of loaded orders.
 */
package com.daltalix.nativeapp.dashboard.orders

import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.paging.PaginationState

data class DashboardOrdersUiState(
    val filters: DashboardOrdersFilters = DashboardOrdersFilters(),
    val paging: PaginationState<Order> = PaginationState(),
)
