/*
 * Binds one order so that each chosen status becomes an onUpdateOrderStatus call for that order.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Order

internal class OrderStatusUpdater(
    private val onUpdateOrderStatus: (Order, String) -> Unit,
    private val order: Order,
) : (String) -> Unit {
    override fun invoke(status: String) = onUpdateOrderStatus(order, status)
}
