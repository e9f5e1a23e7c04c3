package com.daltalix.nativeapp.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

// Shown on the first back press; stays until dismissed by the caller.
internal suspend fun showExitHintSnackbar(snackbarHostState: SnackbarHostState) {
    // showSnackbar suspends until dismissal, so this call blocks its coroutine; launch it
    // separately.
    snackbarHostState.showSnackbar(
        message = "Druk nog een keer op terug om de app te sluiten",
        actionLabel = null,
        withDismissAction = false,
        duration = SnackbarDuration.Indefinite,
    )
}
