/*
 * Renders the ShopItem at a list index as a ShopItemCard, binding the add-to-cart and selection
 * callbacks to that item.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.daltalix.nativeapp.data.model.ShopItem

internal class ShopScreenShopItemContent(
    private val items: List<ShopItem>,
    private val onAddToCart: (ShopItem) -> Unit,
    private val onSelectItem: (ShopItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Each bound lambda is remembered against its callback and item, so it is rebuilt only
        // when either changes.
        val addToCart = remember(onAddToCart, item) { { onAddToCart(item) } }
        val selectItem = remember(onSelectItem, item) { { onSelectItem(item) } }
        ShopItemCard(item, addToCart, selectItem)
    }
}
