/*
 * Shows an indeterminate progress spinner, centred horizontally in a full-width area, with no
 * inputs from the caller.
 */
package com.daltalix.nativeapp.dashboard.billing.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BillingLoadingState() {
    // Padding of 40dp on every side adds 80dp to the spinner's height and keeps it clear of
    // neighbouring content.
    Box(
        modifier = Modifier.fillMaxWidth().padding(40.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}
