package com.daltalix.nativeapp.auth.emailverification.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Asks the server for a new verification link; a spinner replaces the label while it is sent. */
@Composable
fun ResendVerificationButton(
    isResending: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    OutlinedButton(onClick = onClick, enabled = enabled && !isResending) {
        if (isResending) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Text("Nieuwe link versturen")
        }
    }
}
