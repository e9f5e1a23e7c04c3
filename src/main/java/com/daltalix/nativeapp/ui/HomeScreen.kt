/*
 * Builds the Home tab as one lazy column: an optional banner carousel, a featured-entrepreneur
 * section that follows a four-way state, then a shop list. The keys, content types and item
 * content for both lists come from helper factories that take the list and a selector. A
 * placeholder row follows the list only while it is empty.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.data.model.Entrepreneur
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.home.components.HomeAdCarousel

/**
 * The Home tab: the banners (a tap opens their link), the featured entrepreneurs (a tap opens the
 * business) and the shop items (add to cart, open the item).
 */
@Composable
fun HomeScreen(state: MainUiState, actions: MainViewModel.Actions) {
    val uriHandler = LocalUriHandler.current
    val items = state.shopItems
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (state.banners.isNotEmpty()) {
            item {
                HomeAdCarousel(state.banners) { banner ->
                    (banner.hrefUrl ?: banner.href)?.takeIf { it.isNotBlank() }?.let { runCatching { uriHandler.openUri(it) } }
                }
            }
        }
        // Empty adds no rows, so the section vanishes; Error shows the message without a title.
        when (val featured = state.featuredEntrepreneursState) {
            FeaturedEntrepreneursUiState.Loading -> item { LoadingRow() }
            FeaturedEntrepreneursUiState.Empty -> Unit
            is FeaturedEntrepreneursUiState.Error -> item { SectionText(featured.message) }
            is FeaturedEntrepreneursUiState.Success -> {
                val entrepreneurs = featured.entrepreneurs
                item { SectionTitle("Uitgelichte ondernemers") }
                item {
                    // The horizontal row is nested inside a single item of the vertical list, so
                    // it scrolls on its own.
                    LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        items(
                            entrepreneurs.size,
                            key = FeaturedEntrepreneurKey({ (it as Entrepreneur).id }, entrepreneurs),
                            contentType = FeaturedEntrepreneurContentType(FeaturedEntrepreneurNoContentType, entrepreneurs),
                        ) { FeaturedEntrepreneurItemContent(entrepreneurs, actions.onSelectBusiness)(this, it) }
                    }
                }
            }
        }
        // The heading stays even when there are no items, so the placeholder below has a label.
        item { SectionTitle("Aanbod") }
        items(
            items.size,
            key = HomeScreenKey({ (it as ShopItem).managementKey() }, items),
            contentType = HomeScreenContentType(HomeScreenNoContentType, items),
        ) { HomeShopItemContent(items, actions.onAddToCart, actions.onSelectItem)(this, it) }
        // Shows a spinner while loading and a text otherwise; with items present neither row is
        // added.
        if (items.isEmpty()) {
            item { if (state.isLoadingShopItems) LoadingRow() else SectionText("Nog geen aanbod.") }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 20.dp))
}

@Composable
private fun SectionText(text: String) {
    Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(horizontal = 20.dp))
}

/**
 * A full-width row with a centred spinner, shared with other screens because it is internal.
 */
@Composable
internal fun LoadingRow() {
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}
