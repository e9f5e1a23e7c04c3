/*
 * Starts the sign-up by offering two account types as tappable cards, plus a link to sign in
 * instead. The choice is only reported through the three callbacks. The caller decides which steps
 * follow: two for a customer and four for a business, as the step screens count them.
 */
package com.daltalix.nativeapp.auth.signup.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The first sign-up step: register as a customer or as an entrepreneur, or sign in instead. */
@Composable
fun SignupTypeScreen(
    onCustomerClick: () -> Unit,
    onBusinessClick: () -> Unit,
    onLoginClick: () -> Unit,
) {
    // The column scrolls, so both cards and the sign-in link stay reachable when the height is
    // limited.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // This screen has no step label: the count only starts once a type is chosen, since the
        // total depends on it.
        Text("Account aanmaken", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text("Hoe wil je DaltaLix gebruiken?", color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The customer card leads to the shorter path, personal details then review.
        TypeCard("Als klant", "Bestel en boek bij lokale ondernemers.", onCustomerClick)
        // The entrepreneur card leads to the four-step path with business details and a plan.
        TypeCard(
            "Als ondernemer",
            "Maak meteen je bedrijfsprofiel aan en kies een pakket.",
            onBusinessClick,
        )
        // The sign-in link spans the width, so its label is centred under the cards.
        TextButton(
            onClick = onLoginClick,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletons.alreadyHaveAccountLabel,
        )
    }
}

@Composable
private fun TypeCard(title: String, body: String, onClick: () -> Unit) {
    // ElevatedCard's onClick makes the whole card the click target, including its ripple and
    // button semantics, rather than a button inside it.
    ElevatedCard(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(body, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
