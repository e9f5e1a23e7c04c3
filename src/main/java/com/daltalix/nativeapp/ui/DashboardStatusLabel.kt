/*
 * Chooses a chip's label content. A 16dp spinner appears only on the chip whose status matches the
 * order's current status while an update is in flight, and every other chip shows its plain label
 * text.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.data.model.Order

internal class DashboardStatusLabel(
    private val isUpdating: Boolean,
    private val order: Order,
    private val status: String,
    private val label: String,
) {
    @Composable
    operator fun invoke() {
        if (isUpdating && order.status.equals(status, ignoreCase = true)) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text(label)
        }
    }
}
