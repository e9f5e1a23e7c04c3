/*
 * Renders the ordered billing progress steps, each marked done from the handling request, the
 * payment report, the professional checklist and the active flag. Completion is first computed
 * into a list of label and done pairs. The first unfinished pair then becomes the in-progress
 * step. Every step is drawn as a row with a numbered label and a status chip.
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
import com.daltalix.nativeapp.dashboard.billing.BillingPaymentReport
import com.daltalix.nativeapp.dashboard.billing.ProfessionalChecklist

@Composable
fun BillingTimelineCard(
    isProfessional: Boolean,
    request: BillingHandlingRequest?,
    report: BillingPaymentReport?,
    checklist: ProfessionalChecklist?,
    isActive: Boolean
) {
    // Statuses are lowercased and a null becomes an empty string, so the checks below ignore case
    // and a missing request or report matches no status.
    val requestStatus = request?.status?.lowercase().orEmpty()
    val reportStatus = report?.status?.lowercase().orEmpty()
    // A request counts as contacted once it has a contact time or its status is one of the listed
    // later stages, e.g. "PAID" lowercases to "paid" and qualifies.
    val contacted = request?.contactedAt != null || requestStatus in setOf("contacted", "awaiting_payment", "payment_reported", "under_review", "paid")
    val paid = requestStatus == "paid" || reportStatus == "approved"
    val steps = buildList {
        add("Pakket gekozen" to true)
        add("Afhandeling kiezen" to (request != null))
        add("DaltaLix neemt contact op" to contacted)
        add("Betaling controleren" to paid)
        // Only professionals get this verification step, so they see six steps and everyone else
        // sees five.
        if (isProfessional) add("Verificatie afronden" to (checklist?.verificationApproved == true))
        add(if (isProfessional) "Professional actief" to isActive else "Pakket actief" to isActive)
    }
    // The first unfinished step is the one currently in progress.
    val activeIndex = steps.indexOfFirst { !it.second }
    BillingCard(title = "Stappen") {
        steps.forEachIndexed { index, (label, done) ->
            val stepState = when {
                done -> "Afgerond"
                index == activeIndex -> "Bezig"
                else -> "Nog nodig"
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("${index + 1}. $label", modifier = Modifier.weight(1f))
                BillingStatusChip(stepState, done)
            }
        }
    }
}
