/*
 * Renders shop items in an adaptive lazy grid and asks for the next page as the user scrolls near
 * the end. A derived flag computed from the grid's scroll state drives an effect that calls
 * onLoadMore. A full-width footer shows the paging status and offers a retry.
 */
package com.daltalix.nativeapp.shop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.data.paging.LoadMoreState
import com.daltalix.nativeapp.ui.components.list.LoadMoreIndicator

@Composable
fun ShopPagedGrid(
    items: List<ShopItem>,
    loadMoreState: LoadMoreState,
    canLoadMore: Boolean,
    onLoadMore: () -> Unit,
    onRetryLoadMore: () -> Unit,
    modifier: Modifier = Modifier,
    itemContent: @Composable (ShopItem) -> Unit
) {
    val gridState = rememberLazyGridState()
    // Request the next page once the last visible item is within six of the end.
    val shouldLoadMore by remember(canLoadMore) {
        derivedStateOf {
            val lastVisibleIndex = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val totalItems = gridState.layoutInfo.totalItemsCount
            // The count includes the footer item. With 20 products there are 21 items in total, so
            // loading starts once index 15 is visible.
            canLoadMore && totalItems > 0 && lastVisibleIndex >= totalItems - 6
        }
    }

    // Restarts only when the flag flips, so onLoadMore runs once per false-to-true change rather
    // than on every scroll frame.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) onLoadMore()
    }

    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 168.dp),
        modifier = modifier,
        state = gridState,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        items(
            items = items,
            key = { item -> item.productUid.ifBlank { item.id } }
        ) { item ->
            itemContent(item)
        }

        // maxLineSpan makes the footer take a whole row, whatever the adaptive column count is.
        item(span = { GridItemSpan(maxLineSpan) }) {
            LoadMoreIndicator(
                state = loadMoreState,
                onRetry = onRetryLoadMore
            )
        }
    }
}
