package com.daltalix.nativeapp.professional.notes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.professional.components.CompactActionRow
import com.daltalix.nativeapp.professional.components.ProfessionalEmptyState
import com.daltalix.nativeapp.professional.components.ProfessionalErrorState
import com.daltalix.nativeapp.professional.components.ProfessionalFilterChips
import com.daltalix.nativeapp.professional.components.ProfessionalLinedRow
import com.daltalix.nativeapp.professional.components.ProfessionalLoadingState
import com.daltalix.nativeapp.professional.components.ProfessionalSearchBar
import com.daltalix.nativeapp.professional.components.ProfessionalStatusPill
import com.daltalix.nativeapp.professional.components.ProfessionalToolbar
import com.daltalix.nativeapp.professional.customers.CustomerProfile

/**
 * All notes of a business with search, filter and paging; a tap edits a note, open follow-ups can
 * be marked done. customers fills the editor's customer choice.
 */
@Composable
fun NotesScreen(
    businessId: String,
    customers: List<CustomerProfile>,
    innerPadding: PaddingValues,
    listState: LazyListState,
    onOpenCustomers: () -> Unit,
    onOpenCalendar: () -> Unit,
    viewModel: NotesViewModel = remember(businessId) { NotesViewModel(businessId) },
) {
    val uiState by viewModel.uiState.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    val filter by viewModel.selectedFilter.collectAsState()
    // A new note or the note being edited; null while the editor is closed.
    val editingDraft = remember { mutableStateOf<NoteDraft?>(null) }

    LazyColumn(Modifier.fillMaxSize().padding(innerPadding), state = listState, contentPadding = PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        item { ProfessionalToolbar("Notities", (uiState as? NotesUiState.Success)?.totalLabel) { IconButton(onClick = { editingDraft.value = NoteDraft() }) { Icon(Icons.Outlined.Add, "Nieuwe notitie") } } }
        item { CompactActionRow(listOf("Klanten" to onOpenCustomers, "Kalender" to onOpenCalendar)) }
        item { ProfessionalSearchBar(query, UpdateSearchQueryReference(viewModel), "Zoek notitie") }
        item { ProfessionalFilterChips(NotesFilter.entries.map(NotesFilter::label), filter.label, { label -> NotesFilter.entries.firstOrNull { it.label == label }?.let(viewModel::selectFilter) }) }
        when (val state = uiState) {
            NotesUiState.Loading -> item { ProfessionalLoadingState() }
            NotesUiState.Empty -> item { ProfessionalEmptyState("Geen notities", "Notities over klanten, afspraken en opvolging verschijnen hier.", "Nieuwe notitie") { editingDraft.value = NoteDraft() } }
            is NotesUiState.Error -> item { ProfessionalErrorState(state.message, RefreshReference(viewModel)) }
            is NotesUiState.Success -> {
                val notes = state.notes
                items(notes.size, ItemKeyAt({ it.id }, notes), ItemContentTypeAt(NoContentType, notes)) { NoteItemContent(notes, viewModel, editingDraft)(this, it) }
                if (state.hasNext) item { OutlinedButton(onClick = LoadNextPageReference(viewModel), modifier = Modifier.fillMaxWidth()) { Text(if (state.isLoadingMore) "Laden..." else "Meer laden") } }
            }
        }
    }

    editingDraft.value?.let { draft ->
        val close = { editingDraft.value = null }
        NoteEditorDialog(
            draft = draft,
            customers = customers.map { it.id to it.displayName },
            onDismiss = close,
            onSave = { saved -> saved.id?.let { viewModel.updateNote(it, saved, close) } ?: viewModel.createNote(saved, close) },
            onDelete = { draft.id?.let(viewModel::deleteNote); close() },
        )
    }
}

/**
 * A note in the list; the "Afronden" button shows only while its follow-up is open.
 */
@Composable
fun NoteLineRow(note: CustomerNoteUiModel, onEdit: () -> Unit, onToggleFollowUpDone: () -> Unit) {
    ProfessionalLinedRow(
        title = note.customerLabel,
        subtitle = note.preview,
        meta = listOfNotNull(note.dateLabel, note.typeLabel, note.contextLabel, note.followUpLabel).joinToString(" - "),
        trailing = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProfessionalStatusPill(note.priorityLabel)
                if (note.raw.followUpAt != null && !note.raw.isFollowUpDone) TextButton(onClick = onToggleFollowUpDone) { Text("Afronden") }
            }
        },
        onClick = onEdit,
    )
}
