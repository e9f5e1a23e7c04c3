/*
 * Shows a dialog that waits for the user to confirm their e-mail address. The composable passes
 * the e-mail and expiry to EmailVerificationViewModel, collects its uiState and shows a different
 * dialog body for each of Loading, Pending, Verified and Error. Status checks start from three
 * places: the lifecycle effect, the confirm button through checkAgain, and the resend button. Each
 * of these passes onVerified so the view model can report the verified AuthUser. onLater handles
 * both dismissing the dialog and the "later" button.
 */
package com.daltalix.nativeapp.auth.emailverification

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.daltalix.nativeapp.auth.emailverification.components.ResendVerificationButton
import com.daltalix.nativeapp.auth.emailverification.components.VerificationInfoCard
import com.daltalix.nativeapp.data.model.AuthUser

@Composable
fun EmailVerificationPendingScreen(
    email: String,
    expiresInMinutes: Int?,
    onVerified: (AuthUser) -> Unit,
    onLater: () -> Unit,
    viewModel: EmailVerificationViewModel = viewModel()
) {
    // Delegated read, so every new value from uiState recomposes the dialog; the buttons and the
    // body all derive from this single state value.
    val state by viewModel.uiState.collectAsState()

    // Keyed on both arguments, so the view model restarts when either one changes. It runs during
    // composition, before the check below, so that check keeps this e-mail and expiry label.
    remember(email, expiresInMinutes) {
        viewModel.start(email = email, expiresInMinutes = expiresInMinutes)
    }

    val context = LocalContext.current
    // When the context is not a LifecycleOwner the safe cast gives null, no observer is registered
    // and the effect below falls back to a single direct check.
    val lifecycleOwner = context as? LifecycleOwner

    // Re-check the verification status whenever the screen comes back to the foreground
    DisposableEffect(lifecycleOwner, email) {
        // Checks once each time the effect starts. With a lifecycle owner that check is the
        // ON_RESUME that addObserver replays to the new observer (at once when already resumed),
        // so it is made here only without one. The effect restarts when the owner or email
        // changes.
        if (lifecycleOwner == null) viewModel.loadCurrentVerificationStatus(onVerified = onVerified)
        // The lambda captures the onVerified from the composition that started the effect; because
        // the effect is keyed only on the owner and e-mail, a different callback passed later is
        // not seen until one of those keys changes.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.loadCurrentVerificationStatus(onVerified = onVerified)
            }
        }
        lifecycleOwner?.lifecycle?.addObserver(observer)
        onDispose {
            // Removing the observer on dispose keeps a stale observer from firing after a key
            // change, so only one ON_RESUME observer is active per effect run.
            lifecycleOwner?.lifecycle?.removeObserver(observer)
        }
    }

    // A back press or an outside tap calls onLater, just like the later button, so the screen
    // never closes the dialog on its own.
    AlertDialog(
        onDismissRequest = onLater,
        confirmButton = {
            val pending = state as? EmailVerificationUiState.Pending
            Button(
                onClick = { viewModel.checkAgain(onVerified) },
                enabled = pending == null || (!pending.isChecking && !pending.isResending)
            ) {
                // With state Loading, Verified or Error the confirm button stays enabled; in
                // Pending it is disabled while either a check or a resend is running, and during a
                // check an 18 dp spinner replaces the label.
                if (pending?.isChecking == true) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp
                    )
                } else {
                    Text("Ik heb geverifieerd")
                }
            }
        },
        dismissButton = {
            val pending = state as? EmailVerificationUiState.Pending
            Column {
                // Unlike the confirm button, resend is enabled only in Pending and only when no
                // check is running; a running resend does not disable it here, and isResending is
                // passed separately.
                ResendVerificationButton(
                    isResending = pending?.isResending == true,
                    enabled = pending != null && !pending.isChecking,
                    onClick = { viewModel.resendVerificationEmail(onVerified) }
                )
                TextButton(
                    onClick = onLater,
                    content = ComposableSingletonsEmailVerificationPendingScreen.laterButtonLabel
                )
            }
        },
        icon = ComposableSingletonsEmailVerificationPendingScreen.emailIcon,
        title = ComposableSingletonsEmailVerificationPendingScreen.titleText,
        text = {
            when (val current = state) {
                // Loading shows only a 28 dp spinner, without any text.
                EmailVerificationUiState.Loading -> CircularProgressIndicator(modifier = Modifier.size(28.dp))
                is EmailVerificationUiState.Pending -> {
                    // Vertical scrolling keeps the card, the optional message and the hint
                    // reachable when they are taller than the dialog.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        VerificationInfoCard(
                            email = current.email,
                            expiresLabel = current.expiresInLabel
                        )
                        // A null message shows nothing, and the spam-folder hint below still
                        // appears.
                        current.message?.let {
                            Text(
                                text = it,
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                        Text(
                            text = "Geen mail ontvangen? Controleer ook je spammap.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                is EmailVerificationUiState.Verified -> Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // contentDescription is null, so accessibility services read only the message
                    // text beside the icon.
                    Icon(
                        imageVector = Icons.Outlined.CheckCircle,
                        contentDescription = null,
                        tint = Color(0xFF0D8A6B)
                    )
                    Text(current.message)
                }
                is EmailVerificationUiState.Error -> Text(
                    text = current.message,
                    color = MaterialTheme.colorScheme.error
                )
            }
        }
    )
}
