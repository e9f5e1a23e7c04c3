package com.daltalix.nativeapp.professional.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.professional.components.CompactActionRow
import com.daltalix.nativeapp.professional.components.ProfessionalFilterChips

/**
 * An appointment's details with its actions: change the status, cancel, call, message, open the
 * customer and add a note. Call and message are offered only when the appointment allows them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppointmentDetailSheet(
    item: CalendarAppointmentUiModel,
    onDismiss: () -> Unit,
    onStatusChange: (AppointmentStatus) -> Unit,
    onCancel: () -> Unit,
    onCall: () -> Unit,
    onOpenMessages: () -> Unit,
    onOpenCustomer: () -> Unit,
    onOpenNote: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(item.timeLabel, style = MaterialTheme.typography.labelLarge)
            Text(item.title, style = MaterialTheme.typography.titleMedium)
            Text(listOfNotNull(item.customerLabel, item.subtitle).joinToString(" - "), style = MaterialTheme.typography.bodyMedium)
            item.note?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            Text("Status", style = MaterialTheme.typography.labelMedium)
            ProfessionalFilterChips(AppointmentStatus.entries.map { it.label() }, item.statusLabel, { label ->
                AppointmentStatus.entries.firstOrNull { it.label() == label }?.let(onStatusChange)
            })
            CompactActionRow(
                listOfNotNull(
                    ("Bellen" to onCall).takeIf { item.canCall },
                    ("Bericht" to onOpenMessages).takeIf { item.canMessage },
                    "Klant" to onOpenCustomer,
                    "Notitie" to onOpenNote,
                ),
            )
            OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) { Text("Afspraak annuleren") }
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text("Sluiten") }
        }
    }
}
