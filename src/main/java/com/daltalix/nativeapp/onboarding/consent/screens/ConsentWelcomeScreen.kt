/*
 * Renders the first consent step: a heading, a short intro and one button that calls onNext. The
 * screen holds no state, and moving on to the next step is left to the caller.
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

import com.daltalix.nativeapp.onboarding.consent.components.ConsentPrimaryButton
import com.daltalix.nativeapp.onboarding.consent.components.ConsentScaffold

@Composable
fun ConsentWelcomeScreen(
    onNext: () -> Unit
) {
    // Step 1 of 4, matching totalSteps on the required, optional and done screens.
    ConsentScaffold(currentStep = 1, totalSteps = 4) {
        // Adds 20dp above the heading, on top of any padding from the scaffold.
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = "Welkom bij Wroko",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "Voordat je start, vragen we kort je akkoord voor veilig en duidelijk gebruik van de app.",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // A 24dp gap separates the intro text from the button.
        Spacer(modifier = Modifier.height(24.dp))
        // No enabled argument is passed, so the default declared by ConsentPrimaryButton applies.
        ConsentPrimaryButton(
            text = "Verder",
            onClick = onNext
        )
    }
}
