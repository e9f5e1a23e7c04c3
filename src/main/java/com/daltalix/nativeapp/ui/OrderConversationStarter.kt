/*
 * Starts a chat with the order's business and returns without doing anything when no business id
 * is found. Bookings pass the display reference as the third argument, and other orders pass it as
 * the fourth.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Order

internal class OrderConversationStarter(
    private val onStartConversation: (String, String, String?, String?) -> Unit,
) : (Order) -> Unit {
    override fun invoke(order: Order) {
        val businessId = dashboardBusinessId(order) ?: return
        val reference = displayReference(order)
        val isBooking = order.isBooking()
        if (isBooking) {
            onStartConversation(businessId, "booking", reference, null)
        } else {
            onStartConversation(businessId, "order", null, reference)
        }
    }
}
