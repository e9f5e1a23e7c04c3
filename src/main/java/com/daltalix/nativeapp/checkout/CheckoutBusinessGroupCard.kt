/*
 * Renders one business group as a card: the business name in bold, then one reference row per
 * order. Message taps are passed up through onMessageOrder unchanged.
 */
package com.daltalix.nativeapp.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun CheckoutBusinessGroupCard(
    group: CheckoutBusinessGroup,
    onMessageOrder: (CheckoutOrder) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier applies to the card, not the inner column, and the card always fills
    // the available width.
    Card(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                group.businessName,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
            )
            // A divider goes before every row except the first, so three orders give two dividers.
            // An empty order list shows only the name.
            group.orders.forEachIndexed { index, order ->
                if (index > 0) HorizontalDivider()
                CheckoutOrderReferenceRow(
                    order = order,
                    onMessageOrder = onMessageOrder,
                )
            }
        }
    }
}
