/*
 * Renders the billing error card: the caller's message in the theme's error colour, plus a
 * full-width retry button only when showRetry is true.
 */
package com.daltalix.nativeapp.dashboard.billing.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun BillingErrorState(
    message: String,
    showRetry: Boolean,
    onRetry: () -> Unit,
) {
    BillingCard(title = "Billing niet beschikbaar") {
        Text(message, color = MaterialTheme.colorScheme.error)
        // When showRetry is false, onRetry goes unused and the card only informs.
        if (showRetry) {
            Button(onClick = onRetry, modifier = Modifier.fillMaxWidth()) {
                Text("Opnieuw proberen")
            }
        }
    }
}
