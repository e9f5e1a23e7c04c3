/*
 * Shows a caption and a progress bar for the create-business wizard. Both are derived only from
 * the step's position in CreateBusinessStep.
 */
package com.daltalix.nativeapp.business.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Tells the user how far the wizard is. The four steps before FINISH are counted; FINISH shows as
 * the last one, complete.
 */
@Composable
fun CreateBusinessStepper(step: CreateBusinessStep, modifier: Modifier = Modifier) {
    // The total is FINISH's ordinal, so it counts the entries declared before FINISH.
    val total = CreateBusinessStep.FINISH.ordinal
    // Steps are numbered from 1. With PLAN at ordinal 2 and FINISH at 4, PLAN reads "Stap 3 van 4"
    // with progress 0.75. FINISH's 5 is capped to 4, which gives a full bar.
    val current = (step.ordinal + 1).coerceAtMost(total)
    val label = when (step) {
        CreateBusinessStep.START -> "Start"
        CreateBusinessStep.BUSINESS_INFO -> "Bedrijfsgegevens"
        CreateBusinessStep.PLAN -> "Pakket"
        // FINISH has no label of its own and reuses the preview label.
        CreateBusinessStep.PREVIEW, CreateBusinessStep.FINISH -> "Controleren"
    }
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            text = "Stap $current van $total: $label",
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.primary,
        )
        // Progress is passed as a lambda, so the bar reads current/total when it draws, as a
        // fraction between 0 and 1.
        LinearProgressIndicator(
            progress = { current.toFloat() / total },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
