/*
 * Turns the update state into what the user sees. Idle, checking and no-update draw nothing, an
 * optional update shows a dialog that can be dismissed, and required updates, download progress,
 * install readiness, install permission and errors each fill the screen. AppUpdateOverlay is the
 * only public entry point. It binds the AppUpdateInfo carried by a state into the caller's
 * callbacks, so the private screens only take plain lambdas. Most full screens are built on
 * BlockingMessageScreen, which swallows back presses and stacks up to three buttons, while the
 * progress screen repeats that layout without buttons.
 */
package com.daltalix.nativeapp.updates.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.updates.AppUpdateInfo
import com.daltalix.nativeapp.updates.UpdateUiState

@Composable
fun AppUpdateOverlay(
    state: UpdateUiState,
    onDownloadOptional: (AppUpdateInfo) -> Unit,
    onDownloadRequired: (AppUpdateInfo) -> Unit,
    onDismissOptional: (AppUpdateInfo) -> Unit,
    onRetryCheck: () -> Unit,
    onContinueAfterError: () -> Unit,
    onOpenInstallPermission: () -> Unit,
    onInstallReady: () -> Unit,
    onCloseApp: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The state alone decides what is drawn. This composable holds no state of its own and never
    // changes the state; it only forwards button presses to the caller, who moves the state on.
    when (state) {
        // These three states draw nothing, so the app underneath stays fully usable while a check
        // runs or when it finds no update.
        UpdateUiState.Idle,
        UpdateUiState.Checking,
        UpdateUiState.NoUpdate -> Unit
        is UpdateUiState.OptionalUpdate -> UpdateAvailableScreen(
            info = state.info,
            onDismiss = { onDismissOptional(state.info) },
            onDownload = { onDownloadOptional(state.info) },
            modifier = modifier,
        )
        is UpdateUiState.RequiredUpdate -> ForceUpdateScreen(
            info = state.info,
            onDownload = { onDownloadRequired(state.info) },
            onClose = onCloseApp,
            modifier = modifier,
        )
        is UpdateUiState.Downloading -> DownloadProgressScreen(progress = state.progress, modifier = modifier)
        is UpdateUiState.ReadyToInstall -> InstallReadyScreen(
            onInstallReady = onInstallReady,
            onCloseApp = onCloseApp,
            modifier = modifier,
        )
        is UpdateUiState.NeedsInstallPermission -> UnknownSourcesPermissionScreen(
            onOpenInstallPermission = onOpenInstallPermission,
            onInstallReady = onInstallReady,
            onCloseApp = onCloseApp,
            modifier = modifier,
        )
        is UpdateUiState.Error -> UpdateErrorScreen(
            message = state.message,
            canContinue = state.isRecoverable,
            onRetry = onRetryCheck,
            onContinue = onContinueAfterError,
            onClose = onCloseApp,
            modifier = modifier,
        )
    }
}

/**
 * An optional update is a dialog over the app: back or "Later" snoozes it, so it never blocks.
 */
@Composable
private fun UpdateAvailableScreen(
    info: AppUpdateInfo,
    onDismiss: () -> Unit,
    onDownload: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // onDismissRequest gets the same callback as the Later button, so tapping outside the dialog
    // also counts as a dismissal. A blank server title falls back to the default heading.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { Button(onClick = onDownload) { Text("Nu bijwerken") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Later") } },
        title = { Text(info.title.ifBlank { "Update beschikbaar" }) },
        text = { Text(info.promptBody("Er is een nieuwe versie van de app beschikbaar.")) },
        modifier = modifier,
    )
}

/**
 * Offers only downloading or closing the app. Because BlockingMessageScreen swallows back presses,
 * this screen gives no way back into the app without updating.
 */
@Composable
private fun ForceUpdateScreen(
    info: AppUpdateInfo,
    onDownload: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The body uses promptBody with a fallback for required updates. A blank server message gets
    // this text, and the version line and release-note bullets are still added below it.
    BlockingMessageScreen(
        title = info.title.ifBlank { "Update vereist" },
        body = info.promptBody("Deze versie wordt niet meer ondersteund. Werk de app bij om verder te gaan."),
        primaryLabel = "Nu bijwerken",
        onPrimary = onDownload,
        secondaryLabel = "App sluiten",
        onSecondary = onClose,
        modifier = modifier,
    )
}

/**
 * Blocks like the other full screens while the APK downloads; progress stops at 99 until the file
 * is verified.
 */
@Composable
private fun DownloadProgressScreen(
    progress: Int,
    modifier: Modifier = Modifier,
) {
    // The empty handler consumes the back event, so the user cannot leave the screen while the
    // download runs.
    BackHandler(enabled = true) { }
    Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            Column(
                modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text("Update downloaden", style = MaterialTheme.typography.headlineMedium)
                // The progress percentage becomes a fraction. For example, 45 gives 0.45, so the
                // bar is filled a little under halfway.
                LinearProgressIndicator(progress = { progress / 100f }, modifier = Modifier.fillMaxWidth())
                // Shows the same whole-number percentage as the bar, for example "45%".
                Text("$progress%", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** The server's message (or the fallback), the new version and its release notes as bullets. */
private fun AppUpdateInfo.promptBody(fallback: String): String =
    (listOf(message.ifBlank { fallback }) +
        listOfNotNull(latestVersionName.takeIf { it.isNotBlank() }?.let { "Nieuwe versie: $it" }) +
        releaseNotes.map { "• $it" }).joinToString("\n")

/**
 * Gives only two choices, installing or closing the app, so there is no way to keep using this
 * version once the download is ready.
 */
@Composable
private fun InstallReadyScreen(
    onInstallReady: () -> Unit,
    onCloseApp: () -> Unit,
    modifier: Modifier = Modifier,
) {
    BlockingMessageScreen(
        title = "Update klaar",
        body = "Tik op installeren om de update af te ronden.",
        primaryLabel = "Installeren",
        onPrimary = onInstallReady,
        secondaryLabel = "App sluiten",
        onSecondary = onCloseApp,
        modifier = modifier,
    )
}

@Composable
private fun UnknownSourcesPermissionScreen(
    onOpenInstallPermission: () -> Unit,
    onInstallReady: () -> Unit,
    onCloseApp: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The primary button opens the install permission setting. The secondary button calls the same
    // onInstallReady as the ready screen, so the user can try installing again after granting
    // permission. The third button closes the app.
    BlockingMessageScreen(
        title = "Toestemming nodig",
        body = "Android vraagt toestemming om updates buiten de Play Store te installeren.",
        primaryLabel = "Toestemming openen",
        onPrimary = onOpenInstallPermission,
        secondaryLabel = "Installeren",
        onSecondary = onInstallReady,
        tertiaryLabel = "App sluiten",
        onTertiary = onCloseApp,
        modifier = modifier,
    )
}

@Composable
private fun UpdateErrorScreen(
    message: String,
    canContinue: Boolean,
    onRetry: () -> Unit,
    onContinue: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Retry is always the primary action. The secondary button depends on the state's
    // isRecoverable flag. If it is true, the button says "Doorgaan" and calls
    // onContinueAfterError. If it is false, the button says "App sluiten" and calls onCloseApp, so
    // an unrecoverable error leaves no way into the app except a retry that succeeds.
    BlockingMessageScreen(
        title = "Update mislukt",
        body = message,
        primaryLabel = "Opnieuw proberen",
        onPrimary = onRetry,
        secondaryLabel = if (canContinue) "Doorgaan" else "App sluiten",
        onSecondary = if (canContinue) onContinue else onClose,
        modifier = modifier,
    )
}

/**
 * Shared full-screen layout. It shows a title, a body, one filled primary button and up to two
 * outlined buttons underneath, in that order. The optional buttons default to null so that callers
 * with fewer actions can leave them out.
 */
@Composable
private fun BlockingMessageScreen(
    title: String,
    body: String,
    primaryLabel: String,
    onPrimary: () -> Unit,
    modifier: Modifier = Modifier,
    secondaryLabel: String? = null,
    onSecondary: (() -> Unit)? = null,
    tertiaryLabel: String? = null,
    onTertiary: (() -> Unit)? = null,
) {
    // Swallow back presses so the screen cannot be dismissed.
    BackHandler(enabled = true) { }
    Surface(
        modifier = modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
        contentColor = MaterialTheme.colorScheme.onBackground,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            // widthIn(max = 480.dp) followed by fillMaxWidth keeps full width on phones but caps
            // the column on wide screens, where the Box centres it.
            Column(
                modifier = Modifier
                    .widthIn(max = 480.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(title, style = MaterialTheme.typography.headlineMedium)
                // The body is a single Text, so the line breaks that promptBody adds between the
                // message, the version and each release note show up as separate lines.
                Text(
                    body,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // The primary button is always present and full width, so every blocking screen
                // has at least one action.
                Button(onClick = onPrimary, modifier = Modifier.fillMaxWidth()) {
                    Text(primaryLabel)
                }
                // A button is drawn only when both its label and its callback are non-null. A
                // label passed without a callback, or a callback without a label, is skipped and
                // nothing is drawn for it.
                if (secondaryLabel != null && onSecondary != null) {
                    OutlinedButton(onClick = onSecondary, modifier = Modifier.fillMaxWidth()) {
                        Text(secondaryLabel)
                    }
                }
                // The third button follows the same rule. Of the shown callers, only the
                // permission screen passes a third button.
                if (tertiaryLabel != null && onTertiary != null) {
                    OutlinedButton(onClick = onTertiary, modifier = Modifier.fillMaxWidth()) {
                        Text(tertiaryLabel)
                    }
                }
            }
        }
    }
}
