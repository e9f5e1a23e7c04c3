package com.daltalix.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.data.paging.LoadMoreState
import com.daltalix.nativeapp.shop.ShopItemType
import com.daltalix.nativeapp.ui.components.list.LoadMoreIndicator

/**
 * The Shop tab: search as you type (the view model debounces), the All/Product/Service filter, the
 * businesses and the items, which page in near the end of the list and keep a bounded window.
 */
@Composable
fun ShopScreen(state: MainUiState, actions: MainViewModel.Actions) {
    val items = state.shopItems
    val businesses = state.businesses
    val listState = rememberLazyListState()
    val nearEnd by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 5
        }
    }
    LaunchedEffect(nearEnd, state.canLoadMoreShopItems, items.size) {
        if (nearEnd && state.canLoadMoreShopItems) actions.onLoadMoreShopItems()
    }
    // The view model drops the oldest items once the window is full; it checks the size itself.
    LaunchedEffect(items.size) { actions.onTrimShopItemsWindow() }
    val loadMoreState = when {
        state.isLoadingMoreShopItems -> LoadMoreState.Loading
        items.isNotEmpty() && !state.canLoadMoreShopItems && !state.isLoadingShopItems -> LoadMoreState.EndReached
        else -> LoadMoreState.Idle
    }
    Column(modifier = Modifier.fillMaxSize()) {
        OutlinedTextField(
            value = state.searchQuery,
            onValueChange = actions.onSearchQueryChange,
            placeholder = { Text("Zoek in het aanbod") },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 84.dp, top = 12.dp),
        )
        Row(modifier = Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ShopFilter.entries.forEach { filter ->
                FilterChip(
                    selected = filter.itemType() == state.shopTypeFilter,
                    onClick = { actions.onShopTypeFilterChange(filter.itemType()) },
                    label = { Text(filter.label()) },
                )
            }
        }
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (businesses.isNotEmpty()) {
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        items(
                            businesses.size,
                            key = ShopScreenBusinessKey({ (it as Business).id }, businesses),
                            contentType = ShopScreenBusinessContentType(NullItemContentType, businesses),
                        ) { ShopScreenBusinessContent(businesses, actions.onSelectBusiness)(this, it) }
                    }
                }
            }
            items(
                items.size,
                key = ShopScreenItemKey({ (it as ShopItem).managementKey() }, items),
                contentType = ShopScreenItemContentType(ShopScreenNullContentType, items),
            ) { ShopScreenShopItemContent(items, actions.onAddToCart, actions.onSelectItem)(this, it) }
            if (items.isEmpty()) {
                item { if (state.isLoadingShopItems) LoadingRow() else Text("Geen items gevonden.") }
            }
            item { LoadMoreIndicator(loadMoreState, actions.onLoadMoreShopItems) }
        }
    }
}

private fun ShopFilter.itemType(): ShopItemType? = when (this) {
    ShopFilter.All -> null
    ShopFilter.Product -> ShopItemType.Product
    ShopFilter.Service -> ShopItemType.Service
}

private fun ShopFilter.label(): String = when (this) {
    ShopFilter.All -> "Alles"
    ShopFilter.Product -> "Producten"
    ShopFilter.Service -> "Diensten"
}
