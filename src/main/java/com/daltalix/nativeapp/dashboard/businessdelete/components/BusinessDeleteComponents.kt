package com.daltalix.nativeapp.dashboard.businessdelete.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.dashboard.businessdelete.BusinessDeletionStatus

/**
 * The fields and buttons of the deletion request and of the frozen view.
 */
@Composable
fun BusinessDeleteReasonField(value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Reden (optioneel)") },
        minLines = 2,
    )
}

@Composable
fun BusinessDeleteConfirmField(
    businessName: String,
    confirmName: String,
    errorText: String?,
    onConfirmNameChange: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Typ \"$businessName\" om te bevestigen.", style = MaterialTheme.typography.bodyMedium)
        OutlinedTextField(
            value = confirmName,
            onValueChange = onConfirmNameChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Bedrijfsnaam") },
            singleLine = true,
            isError = errorText != null,
            supportingText = errorText?.let { { Text(it) } },
        )
    }
}

@Composable
fun BusinessFreezeCheckbox(checked: Boolean, errorText: String?, onCheckedChange: (Boolean) -> Unit) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = checked, onCheckedChange = onCheckedChange)
            Text("Ik begrijp dat de onderneming eerst 30 dagen wordt bevroren.")
        }
        errorText?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * Submit stays disabled until the name and the checkbox are valid and while a request runs.
 */
@Composable
fun BusinessDeleteActions(canSubmit: Boolean, isSubmitting: Boolean, onSubmit: () -> Unit, onBack: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onBack, enabled = !isSubmitting, modifier = Modifier.weight(1f)) {
            Text("Annuleren")
        }
        Button(
            onClick = onSubmit,
            enabled = canSubmit && !isSubmitting,
            modifier = Modifier.weight(1f),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error,
                contentColor = MaterialTheme.colorScheme.onError,
            ),
        ) {
            Text(if (isSubmitting) "Bezig..." else "Verwijdering aanvragen")
        }
    }
}

@Composable
fun BusinessFrozenStatusCard(status: BusinessDeletionStatus) {
    ElevatedCard(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp)) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(status.businessName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            status.remainingDaysLabel?.let {
                Text(it, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.SemiBold)
            }
            status.planLabel?.let { Text("Pakket: $it") }
            status.requestedAtLabel?.let { Text("Aangevraagd op: $it") }
            status.scheduledAtLabel?.let { Text("Definitieve verwijdering: $it") }
            status.reason?.let { Text("Reden: $it") }
        }
    }
}

@Composable
fun BusinessRestoreButton(canCancel: Boolean, isCancelling: Boolean, onCancel: () -> Unit) {
    Button(onClick = onCancel, enabled = canCancel && !isCancelling, modifier = Modifier.fillMaxWidth()) {
        Text(if (isCancelling) "Bezig met annuleren..." else "Verwijdering annuleren")
    }
}

@Composable
fun FrozenNavigationActions(onOtherBusiness: () -> Unit, onAccount: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onOtherBusiness, modifier = Modifier.weight(1f)) {
            Text("Andere onderneming")
        }
        TextButton(onClick = onAccount, modifier = Modifier.weight(1f)) {
            Text("Naar account")
        }
    }
}
