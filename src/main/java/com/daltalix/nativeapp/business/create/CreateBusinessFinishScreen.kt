/*
 * Shows the confirmation screen after a business has been created. It derives a button label and a
 * status sentence from a CreateBusinessResult and routes the main button to one of the caller's
 * callbacks. The label follows result.nextAction, while the sentence follows the two flags
 * requiresPayment and requiresVerification, so each is chosen on its own. All navigation is left
 * to the three lambdas passed in, and the screen keeps no state of its own.
 */
package com.daltalix.nativeapp.business.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * It redraws purely from its parameters, and message is shown verbatim beneath the title.
 */
@Composable
fun CreateBusinessFinishScreen(
    result: CreateBusinessResult,
    message: String,
    onOpenDashboard: () -> Unit,
    onOpenBilling: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both billing actions share one label, so OPEN_BILLING_OR_VERIFICATION gives "Naar betaling",
    // and any nextAction not listed here falls back to "Naar dashboard".
    val primaryLabel = when (result.nextAction) {
        CreateBusinessNextAction.OPEN_BILLING,
        CreateBusinessNextAction.OPEN_BILLING_OR_VERIFICATION,
        -> "Naar betaling"
        CreateBusinessNextAction.OPEN_VERIFICATION -> "Verificatie starten"
        else -> "Naar dashboard"
    }
    // A lazy list holding a single item lets the card scroll when it is taller than the screen,
    // with 20 dp of padding around it.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            ElevatedCard(shape = RoundedCornerShape(10.dp)) {
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // contentDescription is null, so accessibility services treat the check icon
                    // as decorative.
                    Icon(
                        imageVector = Icons.Outlined.CheckCircle,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    Text(
                        text = "Onderneming aangemaakt",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = message,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Branch order matters because the combined case is tested first. With
                    // requiresPayment and requiresVerification both true, the Professional hint is
                    // shown; with only requiresPayment true, the second sentence is shown instead.
                    Text(
                        text = when {
                            result.requiresPayment && result.requiresVerification ->
                                "Rond de betaling af. Voor Professional is ook verificatie nodig."
                            result.requiresPayment ->
                                "Rond de betaling af om je onderneming te activeren."
                            result.requiresVerification ->
                                "Verificatie is nodig voor volledige activatie."
                            else ->
                                "Je onderneming is klaar om vanuit het dashboard te beheren."
                        },
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The click groups OPEN_VERIFICATION with the two billing actions, and all
                    // three call onOpenBilling; only other nextAction values reach
                    // onOpenDashboard.
                    Button(
                        onClick = {
                            when (result.nextAction) {
                                CreateBusinessNextAction.OPEN_BILLING,
                                CreateBusinessNextAction.OPEN_VERIFICATION,
                                CreateBusinessNextAction.OPEN_BILLING_OR_VERIFICATION,
                                -> onOpenBilling()
                                else -> onOpenDashboard()
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(primaryLabel) }
                    // onClose is passed straight through, so closing does not depend on result.
                    OutlinedButton(
                        onClick = onClose,
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsCreateBusinessFinishScreen.closeButtonLabel,
                    )
                }
            }
        }
    }
}
