/*
 * Renders a card where the user picks one billing handling method and confirms it. The card keeps
 * no state of its own. The caller holds the current choice and passes it in as method, each chip
 * reports its option back through onSelect, and the confirm button calls onSubmit.
 */
package com.daltalix.nativeapp.dashboard.billing.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.dashboard.billing.BillingHandlingMethod

@Composable
fun BillingMethodSelectionCard(
    method: BillingHandlingMethod?,
    isLoading: Boolean,
    onSelect: (BillingHandlingMethod) -> Unit,
    onSubmit: () -> Unit
) {
    BillingCard(title = "Afhandeling kiezen") {
        Text("Kies hoe u de betaling wilt afhandelen.")

        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Builds one full-width chip, followed by its description, for each enum entry in
            // declaration order. A chip is selected only when it equals method, so a null method
            // leaves every chip unselected.
            BillingHandlingMethod.entries.forEach { option ->
                FilterChip(
                    selected = method == option,
                    onClick = { onSelect(option) },
                    label = { Text(option.label) },
                    modifier = Modifier.fillMaxWidth()
                )
                // Only CASH gets the cash-payment text; every other entry shows the bank-details
                // text.
                Text(
                    if (option == BillingHandlingMethod.CASH) {
                        "U ontvangt instructies voor kasbetaling."
                    } else {
                        "U ontvangt bankgegevens en betaalinstructies."
                    }
                )
            }
        }

        // The button stays disabled until a method is chosen and while isLoading is true, so
        // onSubmit cannot be triggered without a selection or during loading.
        Button(
            onClick = onSubmit,
            enabled = method != null && !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // While loading, a spinner appears to the left of the unchanged button label.
                if (isLoading) {
                    CircularProgressIndicator()
                }
                Text("Aanvraag bevestigen")
            }
        }
    }
}
