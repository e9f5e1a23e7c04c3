/*
 * Renders the card for when no billing payment is outstanding: a fixed message, an optional
 * end-date row, and a full-width button that forwards taps to onManagePlan.
 */
package com.daltalix.nativeapp.dashboard.billing.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun BillingEmptyState(
    endDate: String?,
    onManagePlan: () -> Unit,
) {
    BillingCard(title = "Geen openstaande billing") {
        Text("Er is momenteel geen openstaande betaling voor deze onderneming.")
        // A null or whitespace-only endDate omits the row rather than showing an empty value.
        endDate?.takeIf { it.isNotBlank() }?.let { BillingInfoRow("Einddatum", it) }
        OutlinedButton(onClick = onManagePlan, modifier = Modifier.fillMaxWidth()) {
            Text("Plan beheren")
        }
    }
}
