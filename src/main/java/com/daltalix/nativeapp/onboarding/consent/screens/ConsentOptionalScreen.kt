/*
 * Shows step 3 of 4 of the consent flow, where the user may opt in to optional analytics. The
 * screen is stateless: the checkbox shows wantsOptionalAnalytics exactly as given and only reports
 * taps, so the caller must flip and store the flag and pass it back before the box changes. The
 * two buttons only call onAllow or onSkip, and neither reads the checkbox value here.
 */
package com.daltalix.nativeapp.onboarding.consent.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.daltalix.nativeapp.onboarding.consent.components.ConsentCheckboxRow
import com.daltalix.nativeapp.onboarding.consent.components.ConsentPrimaryButton
import com.daltalix.nativeapp.onboarding.consent.components.ConsentScaffold
import com.daltalix.nativeapp.onboarding.consent.components.ConsentSecondaryButton

@Composable
fun ConsentOptionalScreen(
    wantsOptionalAnalytics: Boolean,
    onToggleOptionalAnalytics: () -> Unit,
    onAllow: () -> Unit,
    onSkip: () -> Unit,
) {
    ConsentScaffold(
        currentStep = 3,
        totalSteps = 4,
    ) {
        Text("Help ons verbeteren", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

        Text(
            text = "Je kunt ons helpen de app beter te maken. Dit is niet verplicht.",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // Keeps the checkbox and its explanation together with an 8dp gap between them.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // onCheckedChange takes no argument, so the row reports only that a tap happened, not
            // the new value, and the toggle callback decides the next state.
            ConsentCheckboxRow(
                checked = wantsOptionalAnalytics,
                text = "Ik wil helpen de app te verbeteren.",
                onCheckedChange = onToggleOptionalAnalytics,
            )
            Text(
                text = "We gebruiken dit alleen om functies en gebruiksgemak te verbeteren.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        ConsentPrimaryButton(
            text = "Toestaan",
            onClick = onAllow,
        )

        ConsentSecondaryButton(
            title = "Niet nu",
            onClick = onSkip,
        )
    }
}
