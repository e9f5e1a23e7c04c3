/*
 * Shows a payment-proof card with upload guidance, the chosen file name when the form holds one,
 * and a button that hands file picking to the caller's onPickFile callback.
 */
package com.daltalix.nativeapp.dashboard.billing.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.daltalix.nativeapp.dashboard.billing.PaymentReportFormState

@Composable
fun PaymentProofUploadCard(form: PaymentReportFormState, onPickFile: () -> Unit) {
    BillingCard(title = "Betaalbewijs") {
        Text("Upload een duidelijk betaalbewijs, kasbon of bankbewijs.")
        Text("JPG, JPEG, PNG, WEBP of PDF. Maximaal 5 MB.")
        form.proofFileName?.let { BillingInfoRow("Bestand", it) }
        OutlinedButton(
            onClick = onPickFile,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Kies bestand") }
        // Only an error stored under the "proof_file" key is shown here, below the button.
        form.fieldErrors["proof_file"]?.let { Text(it) }
    }
}
