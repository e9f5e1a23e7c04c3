package com.daltalix.nativeapp.business.create.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.business.create.CreateBusinessStep
import com.daltalix.nativeapp.business.create.CreateBusinessStepper

/**
 * The frame of the wizard's steps: back (when shown), title and close in one header, the step
 * indicator, then the step screen in the height that is left.
 */
@Composable
fun CreateBusinessScaffold(
    title: String,
    currentStep: CreateBusinessStep,
    showBack: Boolean,
    onBack: () -> Unit,
    onClose: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (showBack) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Terug")
                }
            }
            Text(
                text = title,
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            IconButton(onClick = onClose) {
                Icon(Icons.Outlined.Close, contentDescription = "Sluiten")
            }
        }
        // The start screen draws its own step indicator at the top of its list.
        if (currentStep != CreateBusinessStep.START) {
            CreateBusinessStepper(currentStep, Modifier.padding(horizontal = 20.dp))
        }
        // The step screens fill their size; the weight keeps them below the header inside the
        // dialog's height cap.
        Box(modifier = Modifier.weight(1f, fill = false)) { content() }
    }
}
