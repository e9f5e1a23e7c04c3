/*
 * Renders the plan-selection screen pieces as stateless Compose functions: a billing-period
 * toggle, one card per plan from PlanPricing.plans, a help card, an upgrade dialog for locked
 * features, and a summary card for a chosen but not yet active plan. All selection state is
 * hoisted, so the caller passes in the selected tier and billing period and gets user choices back
 * only through callbacks. PlanSelectionSection drives PlanPackageCard and PlanChoiceHelpCard. The
 * other two composables stand alone. Visual emphasis everywhere keys off the literal tier string
 * "middel", which marks the recommended plan.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.daltalix.nativeapp.plans.BillingPeriod
import com.daltalix.nativeapp.plans.PlanPricing
import com.daltalix.nativeapp.plans.PlanUiModel

/**
 * Lays out the full chooser, from optional intro text through billing chips, plan cards and footer
 * to the help card. It keeps no state of its own: the highlighted plan comes from selectedTier,
 * and the period from selectedBillingPeriod. A tap only reports the choice through
 * onBillingPeriodSelected or onPlanSelected, so nothing changes on screen until the caller
 * recomposes with new values. isPlanEnabled and planCta let the caller disable or relabel
 * individual plans; by default every plan is enabled and uses its own cta text.
 */
@Composable
fun PlanSelectionSection(
    selectedTier: String,
    selectedBillingPeriod: BillingPeriod,
    onBillingPeriodSelected: (BillingPeriod) -> Unit,
    onPlanSelected: (PlanUiModel) -> Unit,
    modifier: Modifier = Modifier,
    showIntro: Boolean = true,
    isBusy: Boolean = false,
    isPlanEnabled: (PlanUiModel) -> Boolean = { true },
    planCta: (PlanUiModel) -> String = { it.cta },
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // showIntro lets callers that already show their own heading drop the title and
        // explanatory paragraph.
        if (showIntro) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = "Kies je DaltaLix pakket",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "Kies het pakket dat past bij de fase van jouw onderneming. Start gratis, groei naar een professionele bedrijfsvermelding of kies Professional wanneer je klanten, afspraken en opvolging actief wilt beheren vanuit een krachtig dashboard.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // The two chips act as a single-choice toggle, because each is selected only when it
        // equals the current period. Tapping the already-selected chip still fires the callback
        // with the same value.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            FilterChip(
                selected = selectedBillingPeriod == BillingPeriod.Month,
                onClick = { onBillingPeriodSelected(BillingPeriod.Month) },
                label = { Text("Maandelijks") },
            )
            FilterChip(
                selected = selectedBillingPeriod == BillingPeriod.Year,
                onClick = { onBillingPeriodSelected(BillingPeriod.Year) },
                label = { Text("Jaarlijks") },
            )
        }

        // selectedTier is passed through PlanPricing.normalizeTier before the comparison, so
        // callers may pass a tier in whatever form that function accepts. If the normalized value
        // matches no plan.tier, no card shows as selected.
        PlanPricing.plans.forEach { plan ->
            PlanPackageCard(
                plan = plan,
                billingPeriod = selectedBillingPeriod,
                selected = PlanPricing.normalizeTier(selectedTier) == plan.tier,
                onClick = { onPlanSelected(plan) },
                enabled = !isBusy && isPlanEnabled(plan),
                cta = planCta(plan),
            )
        }

        Text(
            text = "DaltaLix groeit met jouw onderneming mee: van eenvoudige zichtbaarheid tot professioneel bedrijfsbeheer.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )

        PlanChoiceHelpCard()
    }
}

/**
 * Draws one plan as a clickable card. Two independent flags shape its look: recommended, which is
 * derived from the tier, and selected, which is passed in. Where they conflict, recommended takes
 * precedence for the container, border, icon and badge colours. selected alone controls the check
 * mark and whether the bottom button is filled. For example, a selected "middel" card gets the
 * primaryContainer background but still shows the check icon and a filled Button.
 */
@Composable
fun PlanPackageCard(
    plan: PlanUiModel,
    billingPeriod: BillingPeriod,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    cta: String = plan.cta,
) {
    val recommended = plan.tier == "middel"
    // The when branches are checked in order, so a card that is both recommended and selected
    // always takes the recommended colours. Both tinted containers use 0.72 alpha.
    val containerColor = when {
        recommended -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.72f)
        selected -> MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.72f)
        else -> MaterialTheme.colorScheme.surface
    }
    val borderColor = when {
        recommended -> MaterialTheme.colorScheme.primary
        selected -> MaterialTheme.colorScheme.secondary
        else -> MaterialTheme.colorScheme.outlineVariant
    }

    // The card and its bottom button share the same onClick and enabled values, so tapping either
    // one reports the same plan choice.
    ElevatedCard(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier
            .fillMaxWidth()
            .border(
                BorderStroke(if (recommended || selected) 1.5.dp else 1.dp, borderColor),
                RoundedCornerShape(12.dp)
            ),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.elevatedCardColors(containerColor = containerColor),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(
                            if (recommended) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.surfaceVariant,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is decorative, so it has no content description. The plan name next
                    // to it carries the meaning for accessibility.
                    Icon(
                        imageVector = if (recommended) Icons.Outlined.Lock else Icons.Outlined.Storefront,
                        contentDescription = null,
                        tint = if (recommended) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary,
                    )
                }

                // weight(1f) lets this column take the width left over after the 40dp icon box, so
                // long plan names wrap instead of pushing the row off screen.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(plan.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                        if (selected) {
                            Icon(
                                Icons.Outlined.CheckCircle,
                                contentDescription = "Geselecteerd",
                                tint = MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                    // The badge pill appears only when plan.badge is non-null. An empty string
                    // would still render as an empty pill.
                    plan.badge?.let { badge ->
                        Surface(
                            shape = RoundedCornerShape(50),
                            color = if (recommended) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.secondaryContainer,
                            contentColor = if (recommended) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSecondaryContainer,
                        ) {
                            Text(
                                text = badge,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                                style = MaterialTheme.typography.labelMedium,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }

            // priceLabel is recomputed for the current billing period on every recomposition, so
            // switching the chips in the parent updates every card's price at once.
            Text(
                text = plan.priceLabel(billingPeriod),
                color = if (recommended) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )

            Text(
                text = plan.shortDescription,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )

            // Only the first five features are listed. Any beyond that are summarised by the count
            // line below. For example, a plan with 8 features shows 5 rows followed by "+ 3 extra
            // voordelen".
            plan.features.take(5).forEach { feature ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Icon(
                        Icons.Outlined.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = if (recommended) MaterialTheme.colorScheme.primary else Color(0xFF0D8A6B),
                    )
                    Text(feature, style = MaterialTheme.typography.bodySmall)
                }
            }

            // The same threshold of 5 used by take(5) above. Both numbers must change together, or
            // the count will disagree with the rows shown.
            if (plan.features.size > 5) {
                Text(
                    text = "+ ${plan.features.size - 5} extra voordelen",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelMedium,
                )
            }

            // Both branches show the same cta text and fire the same action. Only the button style
            // changes, filled for the selected plan and outlined for the others.
            if (selected) {
                Button(onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth()) {
                    Text(cta)
                }
            } else {
                OutlinedButton(onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth()) {
                    Text(cta)
                }
            }
        }
    }
}

/**
 * A static informational card with no callbacks or inputs besides the modifier. Its icon box
 * mirrors the plan card's icon styling at a slightly smaller size.
 */
@Composable
fun PlanChoiceHelpCard(modifier: Modifier = Modifier) {
    ElevatedCard(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.Info,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(
                    "Pakket later wijzigen?",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    "Je kunt dit overal opnieuw kiezen in DaltaLix. Het huidige pakket blijft zichtbaar in jouw account, app en website.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Asks the user to upgrade when they touch a feature tied to a higher plan. A non-null message
 * replaces feature.body as the dialog text, and the title always comes from feature.title.
 * Dismissing through a tap outside the dialog, the back action or the "Niet nu" button all call
 * onDismiss. The dialog never hides itself on upgrade: onUpgrade only reports the tap, and the
 * caller must stop composing this dialog to close it.
 */
@Composable
fun ProfessionalFeatureLockDialog(
    feature: ProfessionalFeatureLock,
    message: String? = null,
    onDismiss: () -> Unit,
    onUpgrade: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onUpgrade) {
                Icon(Icons.Outlined.WorkspacePremium, contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text("Kies Professional")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Niet nu") }
        },
        title = { Text(feature.title) },
        text = { Text(message ?: feature.body) },
    )
}

/**
 * Summarises a plan that has been picked but not yet activated, showing its name and the price for
 * the given billing period. The only action is onChangePlan, which the caller handles. The
 * "middel" tier gets a primaryContainer tint at 0.74 alpha, and every other tier a
 * secondaryContainer tint at 0.68 alpha, matching the recommended styling used in PlanPackageCard.
 */
@Composable
fun PendingBusinessPlanCard(
    plan: PlanUiModel,
    billingPeriod: BillingPeriod,
    onChangePlan: () -> Unit,
    modifier: Modifier = Modifier,
) {
    ElevatedCard(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = if (plan.tier == "middel") {
                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.74f)
            } else {
                MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.68f)
            },
        ),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                text = "Pakket gekozen",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge,
            )
            Text(plan.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(plan.priceLabel(billingPeriod), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            Text(
                text = "Rond je bedrijfsprofiel af om dit pakket te activeren. Als je internet of mobiel uitvalt, blijft deze keuze in deze sessie zichtbaar zodat je verder kunt.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Adds 2dp on top of the column's 10dp spacing, giving the change button slightly more
            // separation from the explanatory text.
            Spacer(Modifier.height(2.dp))
            OutlinedButton(onClick = onChangePlan, modifier = Modifier.fillMaxWidth()) {
                Text("Pakket wijzigen")
            }
        }
    }
}
