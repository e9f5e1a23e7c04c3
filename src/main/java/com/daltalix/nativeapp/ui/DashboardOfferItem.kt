/*
 * Renders one offer row by taking the ShopItem at index i and passing DashboardOfferCard
 * remembered select, edit and delete actions. The row is marked as deleting when the item's
 * management key matches state.deletingShopItemId.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.daltalix.nativeapp.data.model.ShopItem

class DashboardOfferItem(
    private val items: List<ShopItem>,
    private val state: MainUiState,
    private val onSelectItem: (ShopItem) -> Unit,
    private val onEditItem: (ShopItem) -> Unit,
    private val pendingDeleteItem: MutableState<ShopItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // Compared by equality, so only the item whose key equals the id in state shows the
        // deleting flag.
        val isDeleting = state.deletingShopItemId == item.managementKey()
        val onSelectItemAction = remember(onSelectItem, item) {
            SelectItemAction(onSelectItem, item)
        }
        val onEditItemAction = remember(onEditItem, item) {
            ShopItemEditAction(onEditItem, item)
        }
        // Delete only records the item in pendingDeleteItem and removes nothing here.
        val onDeleteItem = remember(item) {
            DeleteItemAction(item, pendingDeleteItem)
        }

        DashboardOfferCard(
            item = item,
            isDeleting = isDeleting,
            onSelect = onSelectItemAction,
            onEdit = onEditItemAction,
            onDelete = onDeleteItem
        )
    }
}
