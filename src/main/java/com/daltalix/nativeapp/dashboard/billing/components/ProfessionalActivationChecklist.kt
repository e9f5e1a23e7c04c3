/*
 * Builds the professional-activation card as five status rows. The first two rows are derived from
 * the billing request and the last three come straight from the checklist's flags. Each row's
 * label sits beside a status chip, which gets both its text and its flag from one Boolean.
 */
package com.daltalix.nativeapp.dashboard.billing.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.daltalix.nativeapp.dashboard.billing.BillingHandlingRequest
import com.daltalix.nativeapp.dashboard.billing.ProfessionalChecklist

@Composable
fun ProfessionalActivationChecklist(
    checklist: ProfessionalChecklist,
    request: BillingHandlingRequest?,
) {
    BillingCard("Professional activatie") {
        ChecklistRow("Betalingsaanvraag ontvangen", request != null)
        // A null request also makes this false, so this row can never show as done while the first
        // row is still open.
        ChecklistRow("Betaalinstructies ontvangen", request?.contactedAt != null)
        ChecklistRow("Betaling bevestigd", checklist.paymentConfirmed)
        ChecklistRow("Verificatiedocument ingediend", checklist.documentUploaded)
        ChecklistRow("Verificatie goedgekeurd", checklist.verificationApproved)
        Text("Professional wordt actief nadat betaling en verificatie zijn goedgekeurd.")
    }
}

@Composable
private fun ChecklistRow(label: String, done: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 1 gives a long label the leftover width to wrap in, which keeps the chip at the
        // right edge.
        Text(label, modifier = Modifier.weight(1f))
        BillingStatusChip(if (done) "Afgerond" else "Nog nodig", done)
    }
}
