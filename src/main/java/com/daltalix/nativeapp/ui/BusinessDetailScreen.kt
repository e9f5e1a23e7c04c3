package com.daltalix.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.home.components.RetryingAsyncImage

/**
 * The business view over the tabs: its details, its items (add, open), a message to the business
 * and close.
 */
@Composable
fun BusinessDetailScreen(business: Business, state: MainUiState, actions: MainViewModel.Actions) {
    val items = state.contextShopItems.filter { it.belongsToBusiness(business) }
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        LazyColumn(
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { actions.onSelectBusiness(null) }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Sluiten") }
                    Text(business.name, style = MaterialTheme.typography.titleLarge, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    if (business.isVerified) Icon(Icons.Filled.Verified, contentDescription = "Geverifieerd", tint = MaterialTheme.colorScheme.primary)
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    business.photo?.takeIf { it.isNotBlank() }?.let {
                        RetryingAsyncImage(it, business.name, Modifier.size(96.dp).clip(RoundedCornerShape(16.dp)), scale = ContentScale.Crop)
                    }
                    listOfNotNull(
                        business.type, business.description, business.address, business.phone,
                        business.email, business.website, business.openingHours?.let { "Openingstijden: $it" },
                    ).filter { it.isNotBlank() }.forEach { Text(it, style = MaterialTheme.typography.bodyMedium) }
                    OutlinedButton(onClick = { actions.onStartConversation(business.id, "general", null, null) }, modifier = Modifier.fillMaxWidth()) {
                        Text("Bericht sturen")
                    }
                }
            }
            item { Text("Aanbod", style = MaterialTheme.typography.titleMedium) }
            items(
                items.size,
                key = BusinessDetailItemKey({ it.managementKey() }, items),
                contentType = BusinessDetailItemContentType(BusinessDetailDefaultContentType, items),
            ) { BusinessDetailShopItem(items, actions.onAddToCart, actions.onSelectItem)(this, it) }
            if (items.isEmpty()) {
                item { if (state.isLoadingContextShopItems) CircularProgressIndicator() else Text("Nog geen aanbod.") }
            }
        }
    }
}
