/*
 * Renders one incoming order row by looking up the Order at index i and passing
 * DashboardIncomingOrderCard remembered actions. These actions update the order's status, start a
 * conversation and dial a phone through context. The row is marked as updating when the order's
 * management key equals state.updatingOrderKey.
 */
package com.daltalix.nativeapp.ui

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.daltalix.nativeapp.data.model.Order

@Suppress("unused")
class IndexedOrderItem(
    private val items: List<Order>,
    private val state: MainUiState,
    private val onUpdateOrderStatus: (Order, String) -> Unit,
    private val onStartConversation: (String, String, String?, String?) -> Unit,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val order = items[i]
        val isUpdatingStatus = state.updatingOrderKey == order.managementKey()
        // Rebuilt when the callback or the order changes, since the updater is bound to this
        // order.
        val onUpdateOrderStatusAction = remember(onUpdateOrderStatus, order) {
            OrderStatusUpdater(onUpdateOrderStatus, order)
        }
        // Keyed only on the callback because the starter is not bound to this order.
        val onStartConversationAction = remember(onStartConversation) {
            OrderConversationStarter(onStartConversation)
        }
        val onOpenContext = remember(context) {
            OrderPhoneDialer(context)
        }

        DashboardIncomingOrderCard(
            order = order,
            isUpdatingStatus = isUpdatingStatus,
            onUpdateStatus = onUpdateOrderStatusAction,
            onStartConversation = onStartConversationAction,
            onOpenContext = onOpenContext
        )
    }
}
