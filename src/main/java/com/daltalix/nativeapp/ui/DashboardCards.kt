/*
 * The cards draw only what they are given: every flag and every action arrives as a parameter, and
 * each tap is handed to a callback without changing anything here. The offer card swaps its delete
 * button for a spinner while a delete runs. The incoming-order card chooses the booking or
 * purchase status list from order.isBooking and pairs each code with its label. It then renders
 * one chip per pair and gives the chips the order, the updating flag and onUpdateStatus.
 */
package com.daltalix.nativeapp.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.checkout.bookingStatusLabel
import com.daltalix.nativeapp.checkout.productStatusLabel
import com.daltalix.nativeapp.dashboard.revenue.formatRevenueCurrency
import com.daltalix.nativeapp.data.Taxonomy
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.model.ShopItem

/**
 * The Dashboard's cards for one offer and one incoming order, and the order helpers their binders
 * (`OrderConversationStarter`, `OrderPhoneDialer`) call.
 */

/** Statuses a seller can set through the chips: the ones the status labels name, per order kind. */
private val purchaseStatuses = listOf("pending", "confirmed", "in_progress", "paid", "completed", "cancelled")
/**
 * Unlike purchases, bookings have "booked" and no "confirmed" or "paid".
 */
private val bookingStatuses = listOf("pending", "booked", "in_progress", "completed", "cancelled")

/** The business the order was placed with; the dashboard conversation is started under it. */
internal fun dashboardBusinessId(order: Order): String? =
    order.businessId?.takeIf { it.isNotBlank() } ?: order.business?.primaryManagementId()

/** The reference the buyer and the seller share for an order: its uid, else its id. */
internal fun displayReference(order: Order): String? = order.orderUid?.takeIf { it.isNotBlank() } ?: order.id

/**
 * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
 */
internal fun dialPhone(context: Context, phone: String) {
    // Surrounding whitespace is trimmed, so " 12345 " becomes "tel:12345".
    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())))
}

/**
 * Tapping the card selects the offer, and the edit and delete icons have their own callbacks.
 */
@Composable
internal fun DashboardOfferCard(
    item: ShopItem,
    isDeleting: Boolean,
    onSelect: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    ElevatedCard(onClick = onSelect, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The status badge is hidden because the seller's own list does not show it.
            ItemThumbnail(item, 56.dp, Icons.Outlined.Storefront, showStatus = false)
            Column(modifier = Modifier.weight(1f)) {
                Text(item.title, fontWeight = FontWeight.SemiBold, maxLines = 2)
                Text(formatRevenueCurrency(item.price, item.currency), style = MaterialTheme.typography.bodyMedium)
                Text(
                    if (Taxonomy.isService(item.itemType)) "Dienst" else "Product",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Editing is disabled while a delete runs, so an offer being removed cannot be opened
            // for editing.
            IconButton(onClick = onEdit, enabled = !isDeleting) {
                Icon(Icons.Outlined.Edit, contentDescription = "Bewerken")
            }
            // The spinner takes the delete button's place, so no second delete can be started
            // until isDeleting turns false.
            if (isDeleting) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            } else {
                IconButton(onClick = onDelete) {
                    Icon(Icons.Outlined.Delete, contentDescription = "Verwijderen")
                }
            }
        }
    }
}

@Composable
internal fun DashboardIncomingOrderCard(
    order: Order,
    isUpdatingStatus: Boolean,
    onUpdateStatus: (String) -> Unit,
    onStartConversation: (Order) -> Unit,
    onOpenContext: (String) -> Unit,
) {
    // Computed once per composition and used for both the status list and the
    // "Boeking"/"Bestelling" prefix.
    val isBooking = order.isBooking()
    val statusPairs = if (isBooking) {
        bookingStatuses.map { it to bookingStatusLabel(it) }
    } else {
        purchaseStatuses.map { it to productStatusLabel(it) }
    }
    ElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(order.itemSummary(), fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // Shows only the order's own total, with no fallback to line sums; without a
                // currency it uses SRD.
                order.totalAmount?.let { Text(formatRevenueCurrency(it, order.currency ?: "SRD"), fontWeight = FontWeight.SemiBold) }
            }
            // With neither a uid nor an id, the reference is empty and the line reads "Bestelling
            // · " followed by the buyer's name.
            Text(
                "${if (isBooking) "Boeking" else "Bestelling"} ${displayReference(order).orEmpty()} · ${order.buyerDisplayName()}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text("Status: ${order.displayStatus()}", style = MaterialTheme.typography.bodyMedium)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each chip's key comes from the pair's status code, and the codes within either
                // list are distinct.
                items(
                    count = statusPairs.size,
                    key = DashboardIncomingKeyAt({ (it as Pair<*, *>).first!! }, statusPairs),
                    contentType = DashboardIncomingContentTypeAt(DashboardIncomingNullContentType, statusPairs),
                ) { DashboardIncomingItemContent(statusPairs, order, isUpdatingStatus, onUpdateStatus)(this, it) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { onStartConversation(order) }) { Text("Bericht aan klant") }
                // Shown only for a non-blank phone; the number goes to onOpenContext, which
                // decides what to do with it.
                order.buyerPhone?.takeIf { it.isNotBlank() }?.let { phone ->
                    OutlinedButton(onClick = { onOpenContext(phone) }) { Text("Bellen") }
                }
            }
        }
    }
}
