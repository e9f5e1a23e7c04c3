/*
 * Collects a booking request's date, start and end time, and note in a Compose alert dialog, then
 * hands them to onConfirm as a BookingDraft. All inputs are kept as strings in rememberSaveable
 * state, so they survive configuration changes. The platform date and time pickers write back into
 * those strings. Validity is recomputed from them on every recomposition and gates the confirm
 * button. While isSubmitting is true, dismissal and both buttons are blocked.
 */
package com.daltalix.nativeapp.booking

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

@Composable
fun BookingRequestDialog(serviceTitle: String, isSubmitting: Boolean, onDismiss: () -> Unit, onConfirm: (BookingDraft) -> Unit) {
    val context = LocalContext.current
    // Remembered once, so the default date and the picker fallback stay fixed across
    // recompositions.
    val tomorrow = remember { LocalDate.now().plusDays(1) }
    // LocalDate.toString yields ISO yyyy-MM-dd text, which is the form LocalDate.parse reads back
    // in the checks below.
    var dateText by rememberSaveable { mutableStateOf(tomorrow.toString()) }
    var startTime by rememberSaveable { mutableStateOf("09:00") }
    var endTime by rememberSaveable { mutableStateOf("10:00") }
    var note by rememberSaveable { mutableStateOf("") }
    // Date must not be in the past and the end time must be strictly after the start time; unparsable input is invalid
    val isDateValid = runCatching { !LocalDate.parse(dateText).isBefore(LocalDate.now()) }.getOrDefault(false)
    // Times are compared within a single day, so 23:00 to 01:00 is rejected, and equal times fail
    // because isAfter is strict.
    val isValid = isDateValid && runCatching { LocalTime.parse(endTime).isAfter(LocalTime.parse(startTime)) }.getOrDefault(false)
    AlertDialog(
        onDismissRequest = { if (!isSubmitting) onDismiss() },
        confirmButton = { Button(onClick = { onConfirm(BookingDraft(dateText, startTime, endTime, note.trim())) }, enabled = isValid && !isSubmitting) { Text(if (isSubmitting) "Verzenden…" else "Aanvraag verzenden") } },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !isSubmitting) { Text("Annuleren") } },
        title = { Text("Afspraak aanvragen") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(serviceTitle)
                OutlinedButton(onClick = {
                    val initialDate = runCatching { LocalDate.parse(dateText) }.getOrDefault(tomorrow)
                    val dialog = DatePickerDialog(context, { _, year, month, dayOfMonth -> dateText = LocalDate.of(year, month + 1, dayOfMonth).toString() }, initialDate.year, initialDate.monthValue - 1, initialDate.dayOfMonth)
                    dialog.datePicker.minDate = System.currentTimeMillis() - 1000L
                    dialog.show()
                }, modifier = Modifier.fillMaxWidth()) {
                    Text("Datum: $dateText")
                }
                BookingTimeButton(label = "Begintijd", value = startTime, onValueChange = { startTime = it })
                BookingTimeButton(label = "Eindtijd", value = endTime, onValueChange = { endTime = it })
                // The date message takes precedence, so the time message appears only once the
                // date is valid.
                if (!isValid) Text(if (isDateValid) "De eindtijd moet later zijn dan de begintijd." else "Kies een datum vanaf vandaag.")
                // An edit that would exceed 2000 characters is dropped whole, so an oversized
                // paste leaves the note unchanged rather than truncated.
                OutlinedTextField(value = note, onValueChange = { if (it.length <= 2000) note = it }, label = { Text("Notitie") }, minLines = 3, modifier = Modifier.fillMaxWidth())
            }
        }
    )
}

/**
 * Shows a labelled button with the current time and opens a 24-hour TimePickerDialog. The picked
 * time is reported as HH:mm text, for example 9:05 becomes "09:05", which the parent's
 * LocalTime.parse accepts.
 */
@Composable
private fun BookingTimeButton(label: String, value: String, onValueChange: (String) -> Unit) {
    val context = LocalContext.current
    OutlinedButton(onClick = {
        val initialTime = runCatching { LocalTime.parse(value) }.getOrDefault(LocalTime.of(9, 0))
        TimePickerDialog(context, { _, hourOfDay, minute -> onValueChange(LocalTime.of(hourOfDay, minute).format(DateTimeFormatter.ofPattern("HH:mm"))) }, initialTime.hour, initialTime.minute, true).show()
    }, modifier = Modifier.fillMaxWidth()) {
        Text("$label: $value")
    }
}
