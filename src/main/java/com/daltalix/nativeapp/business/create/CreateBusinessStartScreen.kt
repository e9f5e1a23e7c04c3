/*
 * Renders the first step of business creation as one scrolling column. It shows the stepper marked
 * at START, intro and notice content, an optional eligibility message and a full-width start
 * button. The caller supplies eligibility and handles onStart, and the screen keeps no state of
 * its own.
 */
package com.daltalix.nativeapp.business.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CreateBusinessStartScreen(
    eligibility: CreateBusinessEligibility?,
    onStart: () -> Unit,
    modifier: Modifier = Modifier
) {
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item { CreateBusinessStepper(CreateBusinessStep.START) }
        item(content = ComposableSingletonsCreateBusinessStartScreen.introItem)
        item(content = ComposableSingletonsCreateBusinessStartScreen.noticeItem)
        // The row is added only when eligibility and its message both exist and the message has
        // non-whitespace text, so a message of "   " adds no row.
        eligibility?.message?.takeIf { it.isNotBlank() }?.let { message ->
            item {
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        item {
            // The button is enabled while eligibility is null or allows creation, and disabled
            // only when canCreateBusiness is exactly false, so it works before eligibility loads.
            Button(
                onClick = onStart,
                modifier = Modifier.fillMaxWidth(),
                enabled = eligibility?.canCreateBusiness != false,
                content = ComposableSingletonsCreateBusinessStartScreen.startButtonLabel
            )
        }
    }
}
