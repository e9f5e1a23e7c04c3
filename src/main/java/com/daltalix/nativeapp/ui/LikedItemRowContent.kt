/*
 * Draws one row of the liked-items gallery from the group of items at the given index. The items
 * are laid out left to right with 12 dp gaps, and taps and like presses pass the touched item to
 * the callbacks.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daltalix.nativeapp.data.model.ShopItem

class LikedItemRowContent(
    private val items: List<List<ShopItem>>,
    private val onSelectItem: (ShopItem) -> Unit,
    private val onToggleLike: (ShopItem) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val rowItems = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Every item gets weight 1f, so the items split the width left after the gaps evenly;
            // two items each get half.
            rowItems.forEach { item ->
                LikedGalleryItem(
                    item = item,
                    modifier = Modifier.weight(1f),
                    onClick = { onSelectItem(item) },
                    onLikeClick = { onToggleLike(item) }
                )
            }
            // A lone item keeps the width of half a row
            if (rowItems.size == 1) {
                // With one item, the spacer takes the second 1f share, so the card gets 1f of 2f
                // instead of the full width.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
