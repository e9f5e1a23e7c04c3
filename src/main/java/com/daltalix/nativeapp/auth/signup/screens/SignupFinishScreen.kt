/*
 * Confirms that the account was created. It offers two ways out: use the new account right away,
 * or go to the home page. The screen only reads submitState and forwards the taps. What each
 * button does is decided by the caller.
 */
package com.daltalix.nativeapp.auth.signup.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.auth.signup.SignupSubmitState

/** Shown once the account exists, with the server's message; both buttons leave the wizard. */
@Composable
fun SignupFinishScreen(
    submitState: SignupSubmitState,
    onTryAccountNow: () -> Unit,
    onNavigateHome: () -> Unit,
) {
    // The column scrolls, so a long server message cannot push the buttons out of reach.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The icon has a null contentDescription because the heading below already says the same
        // thing.
        Icon(Icons.Outlined.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Text("Account aangemaakt", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // The fixed sentence is used for any state other than Success, so the screen still reads
        // correctly if submitState has not switched yet.
        Text(
            (submitState as? SignupSubmitState.Success)?.message ?: "Je account is aangemaakt.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The filled button marks using the account now as the main action. Going home uses the
        // outlined style below.
        Button(onClick = onTryAccountNow, modifier = Modifier.fillMaxWidth()) { Text("Account nu gebruiken") }
        OutlinedButton(
            onClick = onNavigateHome,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletons.homePageLabel,
        )
    }
}
