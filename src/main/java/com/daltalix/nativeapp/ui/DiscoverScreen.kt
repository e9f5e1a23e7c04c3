/*
 * Shows the Discover feed as a full-screen vertical pager whose page count, current page and
 * paging requests all follow the view model's state. Settled pages report back as the current
 * index and ask for more items near the end. The view model trims the window and lowers the index,
 * and the pager scrolls to that index. Each page keeps its own zoom and pan state and can carry a
 * horizontal swipe, and an extra end page appears once loading has stopped for good.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.home.components.RetryingAsyncImage

/**
 * The Discover tab: a vertical feed of items with likes; it loads more near the end, keeps a
 * bounded window and can restart at the end. The image zooms and pans with two fingers, and a
 * swipe to the right opens the item's business.
 */
@Composable
fun DiscoverScreen(state: MainUiState, actions: MainViewModel.Actions) {
    val items = state.discoverItems
    // The early return means the pager is never built with zero pages; while the first load runs a
    // spinner shows, otherwise the restart prompt.
    if (items.isEmpty()) {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            if (state.isLoadingDiscoverItems) CircularProgressIndicator() else DiscoverEnd("Er is nu niets te ontdekken.", actions.onRestartDiscoverFeed)
        }
        return
    }
    // Past the last item, once nothing more can load, one extra page offers a restart.
    val hasEndPage = !state.canLoadMoreDiscoverItems && !state.isLoadingMoreDiscoverItems
    // A restarted feed (new seed) starts a new pager at its first page, even when its answer came
    // before the empty list was ever drawn.
    val pagerState = key(state.discoverSeed) { rememberPagerState(initialPage = state.discoverCurrentIndex) { items.size + if (hasEndPage) 1 else 0 } }
    // The effect restarts when the item count changes, so the collector compares pages against the
    // current size; the restarted flow emits the current settled page first, so more items are
    // asked for again right after a load if the user is still near the end.
    LaunchedEffect(pagerState, items.size) {
        snapshotFlow { pagerState.settledPage }.collect { page ->
            if (page < items.size) actions.onDiscoverPageChanged(page)
            // With 10 items this fires on settled pages 7, 8 and 9, and on the end page 10.
            if (page >= items.size - 3) actions.onLoadMoreDiscoverItems()
        }
    }
    // The view model drops the oldest items once the window is full and lowers the index with
    // them; the pager follows the index it reports.
    LaunchedEffect(items.size) { actions.onTrimDiscoverWindow() }
    // Example: the settled page is 25 and trimming drops 20 items, so the index becomes 5 and the
    // pager is moved there; when they already match, nothing scrolls.
    LaunchedEffect(state.discoverCurrentIndex) {
        if (pagerState.settledPage != state.discoverCurrentIndex) pagerState.scrollToPage(state.discoverCurrentIndex)
    }
    // Keys tie each page's remembered state to its item rather than to its position, so the state
    // stays with the item when the window shifts.
    VerticalPager(
        state = pagerState,
        modifier = Modifier.fillMaxSize(),
        key = { page -> items.getOrNull(page)?.managementKey() ?: "end" },
    ) { page ->
        val item = items.getOrNull(page)
        // Only the end page has no item.
        if (item == null) {
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                DiscoverEnd("Je hebt alles gezien.", actions.onRestartDiscoverFeed)
            }
        } else {
            DiscoverPage(item, actions)
        }
    }
}

/**
 * Emits its text and button without a container of its own, so the caller's centred Column stacks
 * them.
 */
@Composable
private fun DiscoverEnd(text: String, onRestart: () -> Unit) {
    Text(text, style = MaterialTheme.typography.bodyLarge)
    Button(onClick = onRestart, modifier = Modifier.padding(top = 12.dp)) { Text("Opnieuw beginnen") }
}

@Composable
private fun DiscoverPage(item: ShopItem, actions: MainViewModel.Actions) {
    // Zoom and pan reset when the page shows a different item; the swipe state is not keyed.
    val scale = remember(item.id) { mutableStateOf(1f) }
    val pan = remember(item.id) { mutableStateOf(Offset.Zero) }
    val isSwiping = remember { mutableStateOf(false) }
    val swipeOffset = remember { mutableStateOf(0f) }
    val density = LocalDensity.current
    val business = item.business
    // Without a business there is no swipe detector; keying on the business restarts the detector
    // when it changes, and both distances are converted to pixels with the current density.
    val swipeModifier = if (business == null) Modifier else Modifier.pointerInput(business) {
        detectBusinessSwipeDrag(isSwiping, swipeOffset, with(density) { 96.dp.toPx() }, actions.onSelectBusiness, business, with(density) { 160.dp.toPx() })
    }
    // The swipe offset moves the whole page, while the zoom transform below applies only inside
    // it.
    Box(Modifier.fillMaxSize().then(swipeModifier).graphicsLayer { translationX = swipeOffset.value }) {
        val zoomModifier = Modifier
            .fillMaxSize()
            .pointerInput(item.id) { awaitEachGesture { handleDiscoverZoomPan(scale, pan) } }
            .graphicsLayer {
                scaleX = scale.value
                scaleY = scale.value
                translationX = pan.value.x
                translationY = pan.value.y
            }
        // A missing or blank image still gets a zoomable placeholder with the same gesture
        // handling.
        if (!item.imageUrl.isNullOrBlank()) {
            RetryingAsyncImage(item.imageUrl, item.title, zoomModifier, scale = ContentScale.Crop)
        } else {
            Box(zoomModifier.background(MaterialTheme.colorScheme.surfaceVariant))
        }
        Column(
            modifier = Modifier.align(Alignment.CenterEnd).padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            IconButton(
                onClick = { actions.onToggleDiscoverLike(item) },
                colors = IconButtonDefaults.iconButtonColors(containerColor = Color.Black.copy(alpha = 0.45f), contentColor = Color.White),
            ) {
                Icon(
                    if (item.isLiked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                    contentDescription = if (item.isLiked) "Niet meer leuk" else "Vind ik leuk",
                )
            }
            Text("${item.likesCount}", color = Color.White, modifier = Modifier.background(Color.Black.copy(alpha = 0.45f)).padding(horizontal = 6.dp))
        }
        // Tapping the caption opens the item, and the swipe hint appears only when there is a
        // business.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.55f))
                .clickable { actions.onSelectItem(item) }
                .padding(16.dp),
        ) {
            Text(item.title, style = MaterialTheme.typography.titleLarge, color = Color.White)
            Text(formatCurrency(item.currency, item.price), color = Color.White)
            business?.let { Text("${it.name} · veeg naar rechts voor de onderneming", style = MaterialTheme.typography.bodySmall, color = Color.White) }
        }
    }
}
