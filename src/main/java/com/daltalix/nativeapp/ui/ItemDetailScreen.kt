/*
 * Shows one item full screen in a scrolling column with a top bar for close, like and like count,
 * and a loading bar under that bar while fresh data arrives. The buttons only pass the item or its
 * business to the actions, while the caller supplies the loading and checkout flags. The message
 * button needs a business id, and the business link needs a business object, so either one can
 * show without the other.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.home.components.RetryingAsyncImage

/**
 * The item view over the tabs: image, title, price, business and description, with add to cart,
 * order now, message the seller, open the business, like and close.
 */
@Composable
fun ItemDetailScreen(item: ShopItem, isLoading: Boolean, isCheckingOut: Boolean, actions: MainViewModel.Actions) {
    // A non-blank businessId wins, else the nested business id; with businessId "" and a business
    // whose id is "b1" the result is "b1", and with neither it is null, which hides the message
    // button.
    val businessId = item.businessId?.takeIf { it.isNotBlank() } ?: item.business?.id
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(4.dp)) {
                // Closing works by clearing the selected item.
                IconButton(onClick = { actions.onSelectItem(null) }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Sluiten") }
                Text(item.title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                // Uses the same like toggle as the Discover feed, so both show the same item
                // state.
                IconButton(onClick = { actions.onToggleDiscoverLike(item) }) {
                    Icon(
                        if (item.isLiked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                        contentDescription = if (item.isLiked) "Niet meer leuk" else "Vind ik leuk",
                    )
                }
                Text("${item.likesCount}", modifier = Modifier.padding(end = 12.dp))
            }
            // The bar sits above the image while the current item stays on screen.
            if (isLoading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            // Without an image nothing takes its place, so the text moves up.
            if (!item.imageUrl.isNullOrBlank()) {
                RetryingAsyncImage(item.imageUrl, item.title, Modifier.fillMaxWidth().height(280.dp), scale = ContentScale.Crop)
            }
            Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(item.title, style = MaterialTheme.typography.headlineSmall)
                Text(formatCurrency(item.currency, item.price), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
                // Needs the business object itself, not just the id used by the message button.
                item.business?.let { business ->
                    TextButton(onClick = { actions.onSelectBusiness(business) }) { Text("Bekijk ${business.name}") }
                }
                item.description?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                Button(onClick = { actions.onAddToCart(item) }, modifier = Modifier.fillMaxWidth()) { Text("In mandje") }
                // Disabled during checkout so a second tap cannot start another order; the label
                // shows the progress.
                FilledTonalButton(onClick = { actions.onDirectOrder(item) }, enabled = !isCheckingOut, modifier = Modifier.fillMaxWidth()) {
                    Text(if (isCheckingOut) "Bezig met bestellen…" else "Nu bestellen")
                }
                if (businessId != null) {
                    // Starts a general conversation with the business; the two nulls leave the
                    // optional arguments empty.
                    OutlinedButton(onClick = { actions.onStartConversation(businessId, "general", null, null) }, modifier = Modifier.fillMaxWidth()) {
                        Text("Bericht aan verkoper")
                    }
                }
            }
        }
    }
}
