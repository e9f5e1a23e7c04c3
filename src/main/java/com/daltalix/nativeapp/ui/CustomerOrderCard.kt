package com.daltalix.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.dashboard.revenue.formatRevenueCurrency
import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.model.ShopItem

/**
 * A customer's order in the Account tab's invoice, receipt and order lists: reference, date,
 * status, its lines, the total and what a tap does.
 */
@Composable
internal fun CustomerOrderCard(
    order: Order,
    lines: List<OrderDisplayLine>,
    actionLabel: String,
    onOpen: () -> Unit,
) {
    ElevatedCard(onClick = onOpen, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(order.orderUid ?: order.id ?: "Bestelling", fontWeight = FontWeight.Bold)
                Text(order.displayStatus(), color = MaterialTheme.colorScheme.primary)
            }
            order.createdAt?.let { Text(it.take(10), style = MaterialTheme.typography.bodySmall) }
            lines.forEach { line ->
                Text("${line.quantity} × ${line.title} · ${line.businessName}", style = MaterialTheme.typography.bodyMedium)
            }
            order.displayTotal(lines)?.let { Text("Totaal: $it", fontWeight = FontWeight.SemiBold) }
            Text(actionLabel, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** The order's own total, else the sum of its line totals; null when neither is known. */
internal fun Order.displayTotal(lines: List<OrderDisplayLine>): String? {
    val total = totalAmount ?: lines.mapNotNull { it.lineTotal }.takeIf { it.isNotEmpty() }?.sum() ?: return null
    return formatRevenueCurrency(total, currency ?: lines.firstOrNull()?.currency ?: "SRD")
}

/**
 * One line per order item, or one from the order itself when it lists none. Titles and images
 * missing from the order come from the loaded shop items, the business from the loaded businesses.
 */
internal fun Order.displayLines(lookupItems: List<ShopItem>, businesses: List<Business>): List<OrderDisplayLine> {
    val rows = items.orEmpty().ifEmpty { listOf(null) }
    return rows.map { item ->
        val shopItem = item?.productUid?.let { uid -> lookupItems.firstOrNull { it.productUid == uid } }
        val businessId = item?.businessId ?: businessId ?: shopItem?.businessId
        val business = businesses.firstOrNull { it.id == businessId || it.businessUid == businessId }
            ?: business ?: shopItem?.business
        val quantity = item?.quantity ?: quantity ?: 1
        val unitPrice = item?.price ?: (if (item == null) unitPrice else null) ?: shopItem?.price
        OrderDisplayLine(
            title = item?.title ?: shopItem?.title ?: title ?: "Bestelling",
            businessName = item?.businessName ?: businessName ?: business?.name ?: "",
            imageUrl = item?.imageUrl ?: shopItem?.imageUrl,
            quantity = quantity,
            unitPrice = unitPrice,
            lineTotal = item?.total ?: (if (item == null) totalAmount else null) ?: unitPrice?.times(quantity),
            currency = item?.currency ?: currency ?: shopItem?.currency ?: "SRD",
            business = business,
            businessId = businessId,
            businessType = item?.businessType ?: businessType ?: business?.type,
            businessAddress = item?.businessAddress ?: businessAddress ?: business?.address,
            businessPhone = item?.businessPhone ?: businessPhone ?: business?.phone,
            businessEmail = item?.businessEmail ?: businessEmail ?: business?.email,
        )
    }
}

/** Every shop item the app has loaded, so order lines can be matched to their titles and images. */
fun MainUiState.orderLookupItems(): List<ShopItem> = shopItems + contextShopItems + discoverItems + likedItems
