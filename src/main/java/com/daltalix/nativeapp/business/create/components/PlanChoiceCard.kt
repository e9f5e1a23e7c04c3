/*
 * Renders the plan-choice step of creating a business in Jetpack Compose: a month/year toggle, one
 * card per plan option, a warning when a free business already exists, and a closing summary.
 * Every composable is stateless: selection, billing cycle and eligibility arrive as parameters,
 * and changes leave only through callbacks, so the caller owns the state and recomposes. The
 * billing cycle is a plain string in which only "year" means yearly, and it reaches priceLabel on
 * the cards and in the summary alike. The summary's activation text comes from activationLabel,
 * which combines a plan's payment and verification flags.
 */
package com.daltalix.nativeapp.business.create.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.daltalix.nativeapp.business.create.BusinessPlanOption
import com.daltalix.nativeapp.business.create.CreateBusinessEligibility
import com.daltalix.nativeapp.business.create.CreateBusinessFormState

/**
 * Exactly one chip is selected for any input, because the month chip tests the negation of the
 * year chip's condition. Any value other than "year", such as "" or "month", shows as monthly. A
 * tap reports the fixed string "month" or "year", even when that chip is already selected.
 */
@Composable
fun BillingCycleToggle(
    selectedCycle: String,
    onSelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        FilterChip(
            selected = selectedCycle != "year",
            onClick = { onSelected("month") },
            label = { Text("Maand") }
        )
        FilterChip(
            selected = selectedCycle == "year",
            onClick = { onSelected("year") },
            label = { Text("Jaar") }
        )
    }
}

@Composable
fun PlanChoiceCard(
    plan: BusinessPlanOption,
    isSelected: Boolean,
    billingCycle: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Styling rests on literal packageKey comparisons, so a plan whose key is neither "gratis" nor
    // "middel" gets the plain look.
    val isFree = plan.packageKey == "gratis"
    val isPopular = plan.packageKey == "middel"
    // Selection is checked first. An unselectable "middel" plan falls through to else and gets
    // outlineVariant, yet its stroke stays 1.5 dp because the width below checks isPopular without
    // checking canSelect.
    val borderColor = when {
        isSelected -> MaterialTheme.colorScheme.primary
        plan.canSelect -> if (isPopular) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
        else -> MaterialTheme.colorScheme.outlineVariant
    }
    // Unselectable plans are drawn at 62% opacity and get no clickable modifier, so onClick cannot
    // fire for them. The border uses the card's 10 dp shape so the corners line up.
    ElevatedCard(
        modifier = modifier
            .fillMaxWidth()
            .alpha(if (plan.canSelect) 1f else 0.62f)
            .border(
                BorderStroke(if (isSelected || isPopular) 1.5.dp else 1.dp, borderColor),
                RoundedCornerShape(10.dp)
            )
            .then(if (plan.canSelect) Modifier.clickable(onClick = onClick) else Modifier),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = when {
                // Selected is tested before popular, so a selected "middel" card shows
                // secondaryContainer, not primaryContainer.
                isSelected -> MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.7f)
                isPopular -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.58f)
                else -> MaterialTheme.colorScheme.surface
            }
        )
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Popular plans get a filled primary tile with a Lock icon tinted onPrimary for
                // contrast. The others get a surfaceVariant tile with a Storefront icon tinted
                // primary.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(if (isPopular) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = if (isPopular) Icons.Outlined.Lock else Icons.Outlined.Storefront,
                        contentDescription = null,
                        tint = if (isPopular) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary
                    )
                }
                // The weight lets the text column take the width left after the 40 dp tile and the
                // 12 dp gap, so long plan names wrap instead of pushing the row wider.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(plan.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                        // Only this icon has a content description, so accessibility services
                        // announce the selected state.
                        if (isSelected) {
                            Icon(
                                imageVector = Icons.Outlined.CheckCircle,
                                contentDescription = "Geselecteerd",
                                tint = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                    // The price line changes with the billingCycle passed in; it is not stored on
                    // the card.
                    Text(plan.priceLabel(billingCycle), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    // The per-user limit note appears only for the "gratis" key.
                    if (isFree) {
                        Text("Maximaal 1 actieve gratis onderneming per gebruiker.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            // At most the first five features are shown. A plan with seven features shows five,
            // and the other two are dropped without any hint.
            plan.features.take(5).forEach { feature ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Icon(
                        imageVector = Icons.Outlined.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Text(feature, style = MaterialTheme.typography.bodySmall)
                }
            }
            // The reason box depends only on disabledReason being non-null and is independent of
            // canSelect, so a selectable plan with a reason still shows the box.
            plan.disabledReason?.let { reason ->
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer
                ) {
                    Text(
                        reason,
                        modifier = Modifier.padding(10.dp),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/**
 * The card draws only when eligibility is known and canCreateFreeBusiness is false. A null value,
 * meaning not yet loaded, shows nothing. Both buttons only invoke their callbacks; navigation or
 * selection is left to the caller.
 */
@Composable
fun BusinessLimitWarningCard(
    eligibility: CreateBusinessEligibility?,
    onChoosePaid: () -> Unit,
    onUpgradeExisting: () -> Unit,
    modifier: Modifier = Modifier
) {
    if (eligibility == null || eligibility.canCreateFreeBusiness) return
    ElevatedCard(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.62f)
        )
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Icon(Icons.Outlined.Info, null, tint = MaterialTheme.colorScheme.error)
                Column(Modifier.weight(1f)) {
                    Text("Je hebt al een actieve gratis onderneming.", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    Text(
                        "Kies een betaald pakket voor deze onderneming of upgrade eerst je bestaande gratis onderneming.",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            Button(
                onClick = onChoosePaid,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Kies een betaald pakket") }
            OutlinedButton(
                onClick = onUpgradeExisting,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Upgrade bestaande onderneming") }
        }
    }
}

/**
 * The option may be null. In that case the package row falls back to form.selectedPackage, and
 * price, item limit and activation show "-".
 */
@Composable
fun CreateBusinessSummaryCard(
    form: CreateBusinessFormState,
    option: BusinessPlanOption?,
    modifier: Modifier = Modifier
) {
    ElevatedCard(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp)
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Samenvatting", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            SummaryRow("Bedrijfsnaam", form.name)
            SummaryRow("Type", form.type)
            SummaryRow("District", form.district)
            SummaryRow("Telefoon", form.phone)
            SummaryRow("Pakket", option?.name ?: form.selectedPackage)
            // This row uses the same rule as the toggle, so any cycle other than "year" is
            // displayed as monthly.
            SummaryRow("Facturatie", if (form.billingCycle == "year") "Jaar" else "Maand")
            SummaryRow("Prijs", option?.priceLabel(form.billingCycle) ?: "-")
            // A null itemLimit shows "-". A limit of 25 shows "25 producten of diensten".
            SummaryRow("Itemlimiet", option?.itemLimit?.let { "$it producten of diensten" } ?: "-")
            SummaryRow("Activatie", activationLabel(option))
        }
    }
}

@Composable
private fun SummaryRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // ifBlank also catches values that contain only whitespace, so an empty or "   " phone
        // number shows "-".
        Text(value.ifBlank { "-" }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * The combined case must come first; otherwise the single-flag branches would match it and hide
 * the second requirement. For example, payment true and verification false gives "Na betaling",
 * and both false gives "Direct actief".
 */
private fun activationLabel(plan: BusinessPlanOption?): String = when {
    plan == null -> "-"
    plan.requiresPayment && plan.requiresVerification -> "Na betaling en verificatie"
    plan.requiresPayment -> "Na betaling"
    plan.requiresVerification -> "Na verificatie"
    else -> "Direct actief"
}
