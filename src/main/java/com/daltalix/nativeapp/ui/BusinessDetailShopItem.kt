package com.daltalix.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.daltalix.nativeapp.data.model.ShopItem

/**
 * Emits one [ShopItemCard] for the item at [index] in [items], wired to the add-to-cart and
 * select handlers.
 */
class BusinessDetailShopItem(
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
        // Each handler is keyed on its callback and the item, so a new callback or item rebuilds
        // it rather than keeping a stale one.
        ShopItemCard(
            item = item,
            onAddToCart = remember(onAddToCart, item) { AddToCartClick(onAddToCart, item) },
            onClick = remember(onSelectItem, item) { SelectItemClick(onSelectItem, item) },
        )
    }
}
