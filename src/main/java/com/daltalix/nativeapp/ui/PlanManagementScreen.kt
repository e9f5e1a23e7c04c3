/*
 * A Compose screen for viewing plans and requesting a plan change, with a confirmation step before
 * anything is sent. The incoming tier and billing-period names are normalized into the current
 * plan. Three saveable states track the selected tier, the selected period and a pending tier.
 * Picking a plan fills the pending tier, which opens the confirmation dialog. Confirming clears it
 * and hands the tier and period to onConfirmPlan. While isSubmitting is true, the plan buttons are
 * disabled, and the dialog can't be dismissed and its buttons are disabled.
 */
package com.daltalix.nativeapp.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.plans.BillingPeriod
import com.daltalix.nativeapp.plans.PlanPricing

/** Corner shape of the large cards on this screen. */
internal val RadiusLg: Shape = RoundedCornerShape(16.dp)

/** Orange start of the accent bar above the subscription card. */
internal val CHK_ORANGE = Color(0xFFF28C28)

/**
 * Shows the screen for the given tier and billing-period names. The caller owns isSubmitting and
 * is expected to flip it around the work done in onConfirmPlan.
 */
@Composable
fun PlanManagementScreen(
    tier: String?,
    billingPeriodName: String?,
    innerPadding: PaddingValues,
    isSubmitting: Boolean,
    onBack: () -> Unit,
    onConfirmPlan: (String, BillingPeriod) -> Unit
) {
    val currentPlan = PlanPricing.normalizeTier(tier)
    val currentBillingPeriod = BillingPeriod.from(billingPeriodName)
    // Keyed on currentPlan, so the selection resets whenever the caller reports a different tier.
    // Otherwise it survives recomposition and configuration changes.
    val selectedTier = rememberSaveable(currentPlan) { mutableStateOf(currentPlan) }
    // Keyed on currentBillingPeriod in the same way, so a new period from the caller replaces the
    // user's toggle choice.
    val selectedPeriod = rememberSaveable(currentBillingPeriod) { mutableStateOf(currentBillingPeriod) }
    // A non-null value means a request awaits confirmation and the dialog is shown. It has no key,
    // so it is not reset when the tier or period inputs change.
    val pendingTier = rememberSaveable { mutableStateOf<String?>(null) }

    // Routes the system back gesture to the same callback as the toolbar arrow.
    BackHandler(onBack = onBack)

    // Null whenever no tier is pending, which keeps the dialog hidden.
    val selectedPlan = pendingTier.value?.let(PlanPricing::forTier)

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding),
        contentPadding = PaddingValues(start = 18.dp, top = 16.dp, end = 18.dp, bottom = 104.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Text("‹")
                }
                Column {
                    Text("Pakket beheren", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    Text("Bekijk pakketten en facturatie", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }

        item {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RadiusLg,
                color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
                shadowElevation = 6.dp
            ) {
                Column {
                    // A 4 dp strip with a gradient from CHK_ORANGE to the theme primary color
                    // across the top of the card.
                    Box(modifier = Modifier.fillMaxWidth().height(4.dp).background(Brush.horizontalGradient(listOf(CHK_ORANGE, MaterialTheme.colorScheme.primary))))
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(18.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("Abonnementsbeheer", fontWeight = FontWeight.Bold)
                            Text("Je vraagt een nieuw pakket aan. Bevestig eerst de aanvraag voordat we deze naar DaltaLix versturen.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        Icon(
                            Icons.Rounded.CreditCard,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.size(34.dp)
                        )
                    }
                }
            }
        }

            item {
                // Selecting a plan sets both the highlighted tier and the pending tier, so the
                // dialog opens right away. The button reads "Huidig pakket" only when both tier
                // and period match the current ones. For example, if the current plan is billed
                // monthly, switching the period to Year re-enables that same plan with its normal
                // label.
                PlanSelectionSection(
                    selectedTier = selectedTier.value,
                    selectedBillingPeriod = selectedPeriod.value,
                    onBillingPeriodSelected = { selectedPeriod.value = it },
                    onPlanSelected = { plan ->
                        selectedTier.value = plan.tier
                        pendingTier.value = plan.tier
                    },
                    isBusy = isSubmitting,
                    // A plan can be requested unless a request is running or it is the current plan and period
                    isPlanEnabled = { plan ->
                        !isSubmitting && (plan.tier != currentPlan || selectedPeriod.value != currentBillingPeriod)
                    },
                    planCta = { plan ->
                        if (plan.tier == currentPlan && selectedPeriod.value == currentBillingPeriod) "Huidig pakket"
                        else plan.cta
                    }
                )
            }
    }

    if (selectedPlan != null) {
        // Any period other than BillingPeriod.Year is described as monthly payment.
        val cycleLabel = if (selectedPeriod.value == BillingPeriod.Year) "jaarbetaling" else "maandbetaling"
        // Outside taps and back presses close the dialog only while no request is running. On
        // confirm, the pending tier is cleared before onConfirmPlan runs, so the dialog closes on
        // the next recomposition. The tier and period passed along are read at click time.
        AlertDialog(
            onDismissRequest = {
                if (!isSubmitting) pendingTier.value = null
            },
            title = { Text("Pakketaanvraag bevestigen") },
            text = {
                Text(
                    "Je vraagt ${selectedPlan.name} aan met $cycleLabel (${selectedPlan.priceLabel(selectedPeriod.value)}). " +
                        "Pas na je bevestiging wordt de aanvraag naar DaltaLix verstuurd."
                )
            },
                confirmButton = {
                    Button(
                        enabled = !isSubmitting,
                    onClick = {
                            pendingTier.value = null
                            onConfirmPlan(selectedPlan.tier, selectedPeriod.value)
                        }
                    ) {
                        // Shows a busy label in place of the send label while isSubmitting is
                        // true.
                        Text(if (isSubmitting) "Bezig..." else "Aanvraag versturen")
                    }
                },
                dismissButton = {
                    TextButton(enabled = !isSubmitting, onClick = { pendingTier.value = null }) {
                        // Cancelling clears only the pending tier, so the chosen plan stays
                        // highlighted even though nothing is requested.
                        Text("Annuleren")
                    }
                }
            )
    }
}
