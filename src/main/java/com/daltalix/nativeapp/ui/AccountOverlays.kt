package com.daltalix.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daltalix.nativeapp.auth.signup.SignupNavGraph
import java.util.UUID

/**
 * What the account area lays over every tab: the sign-in dialog or, in register mode, the sign-up
 * wizard; and the confirmation of a sent support message (the app is back on Home by then).
 */
@Composable
fun AccountOverlays(state: MainUiState, actions: MainViewModel.Actions) {
    val showSignup = state.showAuthDialog && state.isRegisterMode
    // The wizard's view model lives as long as the activity: a new key per opening starts it empty.
    val signupKey = rememberSaveable(showSignup) { UUID.randomUUID().toString() }
    if (showSignup) {
        SignupNavGraph(
            onDismiss = actions.onDismissAuth,
            onLoginClick = actions.onToggleAuthMode,
            onSignupFinished = { s ->
                actions.onSignupCompleted(s.session, s.hasBusiness, s.redirectType, s.selectedPlanTier, s.billingPeriod, s.message)
            },
            onNavigateHome = { actions.onTabSelected(MainTab.Home) },
            model = viewModel(key = signupKey),
        )
    } else if (state.showAuthDialog) {
        LoginDialog(state, actions)
    }
    state.supportSubmissionConfirmation?.let { confirmation ->
        AlertDialog(
            onDismissRequest = actions.onDismissSupportSubmissionConfirmation,
            confirmButton = { TextButton(onClick = actions.onDismissSupportSubmissionConfirmation) { Text("Sluiten") } },
            title = { Text(confirmation.title) },
            text = { Text(confirmation.body) },
        )
    }
}

/**
 * A plain dialog window like the sign-up wizard's: text fields in an AlertDialog's platform-width
 * window never let the app's Compose host settle under Robolectric.
 */
@Composable
private fun LoginDialog(state: MainUiState, actions: MainViewModel.Actions) {
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    Dialog(onDismissRequest = actions.onDismissAuth, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(12.dp),
            tonalElevation = 6.dp,
        ) {
            Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Inloggen", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                OutlinedTextField(
                    email, { email = it }, Modifier.fillMaxWidth(),
                    label = { Text("E-mailadres") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                )
                OutlinedTextField(
                    password, { password = it }, Modifier.fillMaxWidth(),
                    label = { Text("Wachtwoord") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                )
                // The server's reason for a refused login, until the notice is dismissed.
                state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                Button(
                    onClick = { actions.onLogin(email.trim(), password) },
                    enabled = !state.isSubmittingAuth && email.isNotBlank() && password.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Log in") }
                TextButton(onClick = actions.onToggleAuthMode, modifier = Modifier.fillMaxWidth()) {
                    Text("Nog geen account? Registreren")
                }
                TextButton(onClick = actions.onDismissAuth, modifier = Modifier.fillMaxWidth()) { Text("Sluiten") }
            }
        }
    }
}
