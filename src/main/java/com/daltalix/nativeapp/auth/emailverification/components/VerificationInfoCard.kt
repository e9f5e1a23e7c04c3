/*
 * Renders a full-width card that names the address the verification link went to. An optional line
 * says how long the link stays valid. The caller passes expiresLabel already formatted, and it
 * goes into the sentence unchanged.
 */
package com.daltalix.nativeapp.auth.emailverification.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Where the link went and how long it stays valid; the validity line is left out without a label. */
@Composable
fun VerificationInfoCard(
    email: String,
    expiresLabel: String?,
) {
    // The card takes the full width so it lines up with the other full-width elements of the
    // screen.
    Card(modifier = Modifier.fillMaxWidth()) {
        // spacedBy(4.dp) keeps the intro, the address and the validity line close together as one
        // block.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("We hebben een verificatielink gestuurd naar", style = MaterialTheme.typography.bodyMedium)
            Text(email, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            // A null label drops the line entirely. An empty or blank string still renders the
            // sentence with nothing between "De link is" and "geldig.".
            expiresLabel?.let {
                Text(
                    "De link is $it geldig.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
