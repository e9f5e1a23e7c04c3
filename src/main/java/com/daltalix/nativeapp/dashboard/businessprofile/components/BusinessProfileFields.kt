package com.daltalix.nativeapp.dashboard.businessprofile.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The building blocks of the business profile screen: titled sections, read-only and editable
 * fields, the edit/save bar and the dialog for leaving with unsaved changes.
 */
@Composable
fun BusinessProfileSection(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    ElevatedCard(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp)) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

/**
 * A blank value shows "-", so an empty field still reads as a row.
 */
@Composable
fun BusinessProfileReadOnlyRow(label: String, value: String) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Text(value.ifBlank { "-" }, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun BusinessProfileEditableField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    error: String? = null,
    singleLine: Boolean = true,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        supportingText = error?.let { { Text(it) } },
        isError = error != null,
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 3,
    )
}

/**
 * Viewing offers "Bewerken"; editing offers cancel and save, both blocked while a save runs.
 */
@Composable
fun BusinessProfileSaveBar(
    editing: Boolean,
    isSaving: Boolean,
    onEnterEditMode: () -> Unit,
    onCancelEditMode: () -> Unit,
    onSave: () -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (editing) {
            OutlinedButton(onClick = onCancelEditMode, enabled = !isSaving, modifier = Modifier.weight(1f)) {
                Text("Annuleren")
            }
            Button(onClick = onSave, enabled = !isSaving, modifier = Modifier.weight(1f)) {
                Text(if (isSaving) "Opslaan..." else "Opslaan")
            }
        } else {
            Button(onClick = onEnterEditMode, modifier = Modifier.fillMaxWidth()) {
                Text("Bewerken")
            }
        }
    }
}

@Composable
fun BusinessProfileUnsavedChangesDialog(
    onKeepEditing: () -> Unit,
    onLeaveWithoutSaving: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onKeepEditing,
        confirmButton = { TextButton(onClick = onLeaveWithoutSaving) { Text("Verlaten zonder opslaan") } },
        dismissButton = { TextButton(onClick = onKeepEditing) { Text("Verder bewerken") } },
        title = { Text("Wijzigingen niet opgeslagen") },
        text = { Text("Je hebt wijzigingen die nog niet zijn opgeslagen. Als je nu teruggaat, gaan ze verloren.") },
    )
}
