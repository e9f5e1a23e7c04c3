/*
 * Shows a full-width banner saying the form's input is held as a draft, and puts the caller's
 * discard action behind a confirmation dialog. The banner's heading depends on restored. Its
 * button only sets a local remembered flag, and the dialog is shown while that flag is true. Only
 * the dialog's confirm button calls onDiscard, after clearing the flag. Dismissing or cancelling
 * just clears the flag.
 */
package com.daltalix.nativeapp.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudDone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Banner telling the user that the form's input is kept as a draft.
 * Discarding the draft asks for confirmation first.
 */
@Composable
fun FormDraftStatus(
    visible: Boolean,
    restored: Boolean,
    onDiscard: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning before remember drops the flag while hidden, so the banner reappears with no
    // dialog open.
    if (!visible) return

    // remember keeps the flag across recompositions but not across configuration changes, which
    // reset it to false.
    var confirmDiscard by remember { mutableStateOf(false) }

    Surface(
        modifier = modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Icon(Icons.Outlined.CloudDone, contentDescription = null)
            // The weight gives the text all leftover width, which keeps the discard button at the
            // row's end.
            Column(Modifier.weight(1f)) {
                Text(
                    if (restored) "Concept hersteld" else "Concept automatisch opgeslagen",
                    style = MaterialTheme.typography.labelLarge,
                )
                Text(
                    "Sluiten bewaart je invoer.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            TextButton(onClick = { confirmDiscard = true }) { Text("Verwijderen") }
        }
    }

    if (confirmDiscard) {
        // Back press or tapping outside calls onDismissRequest, which closes the dialog without
        // calling onDiscard.
        AlertDialog(
            onDismissRequest = { confirmDiscard = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDiscard = false
                    onDiscard()
                }) { Text("Verwijder") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDiscard = false }) { Text("Annuleer") }
            },
            title = { Text("Concept verwijderen?") },
            text = {
                Text("De lokaal opgeslagen invoer van dit formulier wordt gewist.")
            },
        )
    }
}
