/*
 * Renders the last consent step: a spacer, a done icon, a bold heading and a muted body line
 * inside ConsentScaffold, then a primary button. It holds no state, and tapping the button only
 * calls onStartApp, so the caller decides what happens after consent.
 */
package com.daltalix.nativeapp.onboarding.consent.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.daltalix.nativeapp.onboarding.consent.components.ConsentDoneIcon
import com.daltalix.nativeapp.onboarding.consent.components.ConsentPrimaryButton
import com.daltalix.nativeapp.onboarding.consent.components.ConsentScaffold

@Composable
fun ConsentDoneScreen(
    onStartApp: () -> Unit,
) {
    // currentStep equals totalSteps, so ConsentScaffold is told this is its last step.
    ConsentScaffold(
        currentStep = 4,
        totalSteps = 4,
    ) {
        // The 20dp gap above the icon and the 24dp gap before the button are fixed sizes and do
        // not depend on screen size.
        Spacer(Modifier.height(20.dp))

        ConsentDoneIcon()

        Text("Je kunt starten", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

        Text(
            text = "Dank je. Je voorkeuren zijn opgeslagen.",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        Spacer(Modifier.height(24.dp))

        // onStartApp is passed through unchanged as the button's click handler.
        ConsentPrimaryButton(
            text = "Start app",
            onClick = onStartApp,
        )
    }
}
