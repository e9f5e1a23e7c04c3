/*
 * Shows a finished checkout as a modal Material 3 alert dialog built from a CheckoutResult. The
 * dialog keeps no state of its own apart from its scroll position. Each button, and the outside
 * dismiss request, calls the matching callback from the caller. The body shows, in order, a fixed
 * note, an optional multi-business notice, the combined totals, one card per business group and a
 * closing disclaimer.
 */
package com.daltalix.nativeapp.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.R
import com.daltalix.nativeapp.ui.formatCurrency

@Composable
fun CheckoutSuccessDialog(
    result: CheckoutResult,
    onOpenInvoices: () -> Unit,
    onMessageOrder: (CheckoutOrder) -> Unit,
    onContinueShopping: () -> Unit,
    onDismiss: () -> Unit
) {
    // Both onDismissRequest and the Close button call onDismiss, so tapping outside the dialog or
    // pressing back acts the same as pressing Close.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onOpenInvoices) {
                Text(stringResource(R.string.order_open_invoices))
            }
        },
        dismissButton = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The row fills the width with SpaceBetween, so Continue shopping sits at the
                // start and Close at the end.
                TextButton(onClick = onContinueShopping) {
                    Text(stringResource(R.string.order_continue_shopping))
                }
                TextButton(onClick = onDismiss) {
                    Text(stringResource(R.string.common_close))
                }
            }
        },
        icon = { Icon(Icons.Filled.CheckCircle, contentDescription = null) },
        title = { Text(stringResource(R.string.order_successful_title)) },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 460.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Text("De ondernemer volgt je bestelling verder op.")
                // The notice only appears when the result is flagged as spanning more than one
                // business.
                if (result.isMultiBusiness) {
                    MultiBusinessNotice()
                }
                // The whole totals block, heading included, is skipped when there are no currency
                // totals.
                if (result.summary.totalsByCurrency.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            text = "Totaal",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold
                        )
                        // Amounts in different currencies are never added together; each entry is
                        // formatted on its own and joined with " + ", so two entries show as two
                        // formatted amounts with a plus between them.
                        Text(
                            text = result.summary.totalsByCurrency.joinToString(" + ") { formatCurrency(it.currency, it.total) },
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.primary
                        )
                    }
                }
                // Every group card gets the same onMessageOrder callback, and the card decides
                // which CheckoutOrder it passes back. Many groups can make the body long, so the
                // enclosing column is capped at 460dp and scrolls.
                result.businessGroups.forEach { group ->
                    CheckoutBusinessGroupCard(group = group, onMessageOrder = onMessageOrder)
                }
                // The disclaimer always comes last, after all the group cards.
                Text(
                    text = "DaltaLix registreert alleen de bestelling; de ondernemer stemt bevestiging, betaling, levering of afspraak met je af.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    )
}
