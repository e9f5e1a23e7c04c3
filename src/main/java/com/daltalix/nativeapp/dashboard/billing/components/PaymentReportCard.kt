/*
 * Renders a form card for reporting a payment against one invoice, showing the invoice and
 * business details above editable fields. Every field value comes from the passed-in form state,
 * and each edit goes straight out through its own callback, so the caller must supply an updated
 * form for typed text to appear. The only state held here is whether the payment-method menu is
 * open. Submission is handed to the caller, and the button is disabled while isSubmitting is true.
 */
package com.daltalix.nativeapp.dashboard.billing.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.dashboard.billing.BillingBusiness
import com.daltalix.nativeapp.dashboard.billing.BillingInvoice
import com.daltalix.nativeapp.dashboard.billing.BillingPaymentMethod
import com.daltalix.nativeapp.dashboard.billing.BillingStatusMapper
import com.daltalix.nativeapp.dashboard.billing.PaymentReportFormState

@Composable
fun PaymentReportCard(
    business: BillingBusiness,
    invoice: BillingInvoice,
    form: PaymentReportFormState,
    isSubmitting: Boolean,
    onDateChange: (String) -> Unit,
    onMethodChange: (BillingPaymentMethod) -> Unit,
    onReferenceChange: (String) -> Unit,
    onNoteChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    // Kept across recompositions by remember; it is set to true by the button and back to false on
    // dismiss or on picking a method.
    var expanded by remember { mutableStateOf(false) }

    BillingCard("Betaling doorgeven") {
        BillingInfoRow("Factuur", invoice.invoiceNumber)
        BillingInfoRow("Onderneming", business.name)
        BillingInfoRow(
            label = "Pakket",
            value = BillingStatusMapper.planLabel(invoice.targetPlan ?: business.planTier),
        )
        // The amount is shown in its default string form after the currency and a single space,
        // with no number formatting applied.
        BillingInfoRow("Bedrag", "${invoice.currency} ${invoice.amount}")

        OutlinedTextField(
            value = form.paymentDate,
            onValueChange = onDateChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Betaaldatum") },
            isError = "payment_date" in form.fieldErrors,
            supportingText = {
                form.fieldErrors["payment_date"]?.let { Text(it) }
            },
        )

        // Dropdown voor payment method
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            OutlinedButton(
                onClick = { expanded = true },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Betaalmethode: ${form.paymentMethod.label}")
            }
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
            ) {
                // Lists one item per enum entry in declaration order; each click closes the menu
                // before reporting the chosen method.
                BillingPaymentMethod.entries.forEach { method ->
                    DropdownMenuItem(
                        text = { Text(method.label) },
                        onClick = {
                            expanded = false
                            onMethodChange(method)
                        },
                    )
                }
            }
        }

        OutlinedTextField(
            value = form.paymentReference,
            onValueChange = onReferenceChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Referentie / betaling-id") },
        )

        OutlinedTextField(
            value = form.customerNote,
            onValueChange = onNoteChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Opmerking") },
            minLines = 2,
        )

        // Disabling the button while isSubmitting is true blocks repeat taps from firing onSubmit
        // again until the caller clears the flag.
        Button(
            onClick = onSubmit,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isSubmitting,
        ) {
            Text(if (isSubmitting) "Indienen..." else "Betaling indienen")
        }

        Text("Uw pakket wordt alleen door DaltaLix geactiveerd nadat de betaling is gecontroleerd.")
    }
}
