/*
 * Renders the Home tab's horizontally scrolling banner cards and defines two "Gesponsord" label
 * composables. One label is tinted for a secondary-container badge, the other is white and named
 * for overlays. Each card shows a cropped image above optional text lines and passes taps to the
 * caller's callback.
 */
package com.daltalix.nativeapp.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.data.model.Banner

/**
 * Text uses onSecondaryContainer, so it pairs with a secondaryContainer surface the caller must
 * supply, because the label draws no background itself.
 */
internal val sponsoredBadgeLabel: @Composable () -> Unit = {
    Text(
        text = "Gesponsord",
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
    )
}

/**
 * Fixed white text with wider padding and no weight override; it needs a dark backdrop behind it
 * to stay legible.
 */
internal val sponsoredOverlayLabel: @Composable () -> Unit = {
    Text(
        text = "Gesponsord",
        color = Color.White,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
    )
}

/**
 * The Home tab's banner row, the composable this file is named for: image, eyebrow, title, copy
 * and call to action of each banner; a tap hands the banner to [onOpenBanner].
 */
@Composable
fun HomeAdCarousel(banners: List<Banner>, onOpenBanner: (Banner) -> Unit) {
    LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keying by banner id ties item state to each banner across list changes; LazyRow throws
        // on duplicate keys.
        items(banners, key = { it.id }) { banner ->
            ElevatedCard(onClick = { onOpenBanner(banner) }, modifier = Modifier.width(300.dp)) {
                // The content description falls back to the title when alt is null.
                RetryingAsyncImage(banner.imageUrl, banner.alt ?: banner.title, Modifier.fillMaxWidth().height(140.dp), scale = ContentScale.Crop)
                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Eyebrow, copy and call to action are each skipped when null, so card heights
                    // can differ.
                    banner.eyebrow?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    Text(banner.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    banner.copy?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    banner.cta?.let { Text(it, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary) }
                }
            }
        }
    }
}
