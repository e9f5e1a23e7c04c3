/*
 * Shows an existing billing handling request as labelled rows, with the status, method and closing
 * message text taken from BillingStatusMapper.
 */
package com.daltalix.nativeapp.dashboard.billing.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.daltalix.nativeapp.dashboard.billing.BillingHandlingRequest
import com.daltalix.nativeapp.dashboard.billing.BillingStatusMapper

@Composable
fun BillingRequestStatusCard(request: BillingHandlingRequest) {
    BillingCard(title = "Aanvraagstatus") {
        BillingInfoRow("Status", BillingStatusMapper.handlingRequestStatusLabel(request.status))
        BillingInfoRow("Methode", BillingStatusMapper.handlingMethodLabel(request.handlingMethod))
        // A null createdAt still shows its row, with empty text.
        BillingInfoRow("Aangemaakt", request.createdAt.orEmpty())
        // The contact channel and admin note rows appear only when the value is non-null and not
        // blank.
        request.contactChannel?.takeIf(String::isNotBlank)?.let {
            BillingInfoRow("Contactkanaal", it)
        }
        request.adminNote?.takeIf(String::isNotBlank)?.let {
            BillingInfoRow("Opmerking", it)
        }

        Text(BillingStatusMapper.handlingStatusMessage(request.status))
    }
}
