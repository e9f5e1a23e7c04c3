package com.daltalix.nativeapp.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.checkout.CheckoutSuccessDialog

/**
 * The shopping views that open over the tabs, so that the shell hooks them in with one call: the
 * item and business views, the cart with its button on the shopping tabs, and the checkout
 * success dialog. The cart closes on a tab change and when the success dialog is left.
 */
@Composable
fun ShoppingOverlays(state: MainUiState, actions: MainViewModel.Actions) {
    var cartOpen by remember(state.activeTab) { mutableStateOf(false) }
    BackHandler(enabled = cartOpen) { cartOpen = false }
    Box(modifier = Modifier.fillMaxSize()) {
        val onShoppingTab = state.activeTab == MainTab.Home || state.activeTab == MainTab.Shop || state.activeTab == MainTab.Discover
        if (onShoppingTab && state.selectedItem == null && state.selectedBusiness == null && !cartOpen) {
            CartButton(state.cartItems.sumOf { it.quantity }, { cartOpen = true }, Modifier.align(Alignment.TopEnd).padding(12.dp))
        }
        state.selectedItem?.let { ItemDetailScreen(it, state.isLoadingDetail, state.isCheckingOut, actions) }
        state.selectedBusiness?.let { BusinessDetailScreen(it, state, actions) }
        if (cartOpen) CartScreen(state, actions, onClose = { cartOpen = false })
    }
    state.checkoutSuccessResult?.let { result ->
        val dismiss = {
            cartOpen = false
            actions.onDismissCheckoutSuccess()
        }
        CheckoutSuccessDialog(
            result = result,
            onOpenInvoices = {
                dismiss()
                actions.onOpenAccountInvoices()
            },
            onMessageOrder = { order ->
                dismiss()
                actions.onStartConversation(order.businessId!!, "order", null, order.purchaseUid)
            },
            onContinueShopping = {
                dismiss()
                actions.onTabSelected(MainTab.Shop)
            },
            onDismiss = dismiss,
        )
    }
}
