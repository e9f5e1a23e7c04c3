/*
 * Renders one shop item of a lazy list, chosen by index, as a card inside a horizontally padded
 * box. The card's add-to-cart and click events go to the supplied callbacks with that item.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daltalix.nativeapp.data.model.ShopItem

class HomeShopItemContent(
    private val items: List<ShopItem>,
    private val onAddToCart: (ShopItem) -> Unit,
    private val onSelectItem: (ShopItem) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, because an index past the end makes the list read
        // throw.
        val item = items[index]
        Box(
            modifier = Modifier.padding(horizontal = 20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Both lambdas capture the item read for this index, so each callback receives the
            // card that was touched.
            ShopItemCard(
                item = item,
                onAddToCart = { onAddToCart(item) },
                onClick = { onSelectItem(item) }
            )
        }
    }
}
