/*
 * Renders one checkout order as a compact row: a text column with the item title, purchase
 * reference and optional formatted total, followed by a message button. The button shows only when
 * the order has both a business id and a purchase uid, and tapping it passes the same order back
 * through onMessageOrder.
 */
package com.daltalix.nativeapp.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.ui.formatCurrency

@Composable
fun CheckoutOrderReferenceRow(
    order: CheckoutOrder,
    onMessageOrder: (CheckoutOrder) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the column all width left beside the button, so a long title is cut with
        // an ellipsis instead of pushing the button out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(order.itemTitle, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            // Only a null uid falls back to the placeholder; a blank uid still takes the first
            // branch, unlike the isNullOrBlank check below.
            Text(order.purchaseUid?.let { "Referentie $it" } ?: "Referentie volgt", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // With a null total this line is omitted entirely.
            order.totalAmount?.let {
                Text(formatCurrency(order.currency, it), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
            }
        }
        // Empty or whitespace ids also hide the button.
        if (!order.businessId.isNullOrBlank() && !order.purchaseUid.isNullOrBlank()) {
            Spacer(Modifier.width(4.dp))
            TextButton(onClick = { onMessageOrder(order) }) {
                Text("Bericht")
            }
        }
    }
}
