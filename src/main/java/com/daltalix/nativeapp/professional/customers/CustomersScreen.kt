/*
 * Shows a business's customer list and, once a customer is picked, that customer's detail view in
 * the same composable slot. The list screen reads search, filter, sort and paged list state from
 * CustomersViewModel, feeds it the caller's local orders and conversations, and sends chip and
 * search input back to it. Selection is one shared nullable id: when it is set,
 * CustomerDetailScreen takes over, and its back action clears the id. The detail view has
 * overview, history and notes tabs. Saving a note in its editor dialog bumps a counter that makes
 * the notes section reload.
 */
package com.daltalix.nativeapp.professional.customers

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.professional.components.CompactActionRow
import com.daltalix.nativeapp.professional.components.ProfessionalEmptyState
import com.daltalix.nativeapp.professional.components.ProfessionalErrorState
import com.daltalix.nativeapp.professional.components.ProfessionalFilterChips
import com.daltalix.nativeapp.professional.components.ProfessionalLinedRow
import com.daltalix.nativeapp.professional.components.ProfessionalSearchBar
import com.daltalix.nativeapp.professional.components.ProfessionalSmallChip
import com.daltalix.nativeapp.professional.components.ProfessionalStatusPill
import com.daltalix.nativeapp.professional.components.ProfessionalToolbar
import com.daltalix.nativeapp.professional.notes.CustomerNotesViewModel
import com.daltalix.nativeapp.professional.notes.NoteDraft
import com.daltalix.nativeapp.professional.notes.NoteEditorDialog
import com.daltalix.nativeapp.professional.notes.NoteType

/**
 * The view model is remembered per businessId, so a new business id builds a fresh one, while
 * changes to the other parameters reuse it.
 */
@Composable
fun CustomersScreen(
    businessId: String,
    localOrders: List<Order>,
    localConversations: List<Conversation>,
    innerPadding: PaddingValues,
    listState: LazyListState,
    onOpenMessages: () -> Unit,
    onOpenCalendar: () -> Unit,
    onOpenNotes: () -> Unit,
    viewModel: CustomersViewModel = remember(businessId) { CustomersViewModel(businessId) },
) {
    // The holder is kept apart from the delegated var because the holder itself is handed to
    // CustomerLineItem, which gets access to the selection and not just its current value.
    val selectedCustomerIdState = remember { mutableStateOf<String?>(null) }
    var selectedCustomerId by selectedCustomerIdState
    val uiState by viewModel.uiState.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    val filter by viewModel.selectedFilter.collectAsState()
    val sort by viewModel.selectedSort.collectAsState()
    // Re-runs when the business or either local list changes by equality, so the view model always
    // merges the newest local data.
    LaunchedEffect(businessId, localOrders, localConversations) { viewModel.setLocalSources(localOrders, localConversations) }
    // A local copy is needed because a delegated var cannot be smart-cast to non-null.
    val selected = selectedCustomerId
    if (selected != null) {
        CustomerDetailScreen(businessId, selected, localOrders, localConversations, innerPadding, onBack = { selectedCustomerId = null }, onOpenMessages, onOpenCalendar, onOpenNotes)
        // Returning early keeps the list out of composition while a customer is open, so only the
        // detail screen is drawn.
        return
    }
    LazyColumn(modifier = Modifier.fillMaxSize().padding(innerPadding), state = listState, contentPadding = PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The total label is shown only in Success. In every other state the cast yields null and
        // the toolbar gets no total.
        item { ProfessionalToolbar("Klanten", (uiState as? CustomersUiState.Success)?.totalLabel) }
        item { ProfessionalSearchBar(query, CustomersSearchQueryUpdate(viewModel), "Zoek klant") }
        // Chips deal in labels, so the tapped label is mapped back to its enum by the first match.
        // A label with no match is ignored, and if two entries shared a label the first would win.
        item { ProfessionalFilterChips(CustomerFilter.entries.map(CustomerFilter::label), filter.label, { label -> CustomerFilter.entries.firstOrNull { it.label == label }?.let(viewModel::selectFilter) }) }
        item { ProfessionalFilterChips(CustomerSort.entries.map(CustomerSort::label), sort.label, { label -> CustomerSort.entries.firstOrNull { it.label == label }?.let(viewModel::selectSort) }) }
        when (val state = uiState) {
            CustomersUiState.Loading -> item { CustomersLoadingItem() }
            CustomersUiState.Empty -> item { CustomersEmptyItem() }
            is CustomersUiState.Error -> item { ProfessionalErrorState(state.message, CustomersRefresh(viewModel)) }
            is CustomersUiState.Success -> {
                // Each row's key is the customer's id, so ids must be unique within the page,
                // because LazyColumn rejects duplicate keys.
                items(state.customers.size, CustomersItemKeyLookup({ (it as CustomerProfileUiModel).id }, state.customers), CustomersItemContentTypeLookup(CustomersNullContentType, state.customers)) { CustomerLineItem(state.customers, selectedCustomerIdState)(this, it) }
                // The button appears only while more pages exist, and its text switches while the
                // next page is loading.
                if (state.hasNext) item { OutlinedButton(onClick = CustomersNextPage(viewModel), modifier = Modifier.fillMaxWidth()) { Text(if (state.isLoadingMore) "Laden..." else "Meer laden") } }
            }
        }
    }
}

/**
 * Builds one meta line from the contact label and the counts. Example: "2 dagen", "3 orders", null
 * bookings and "1 open" give "2 dagen - 3 orders - 1 open".
 */
@Composable
internal fun CustomerLineRow(model: CustomerProfileUiModel, onClick: () -> Unit) {
    // The counts are joined first, and blank parts are filtered out after, so if every count is
    // null the empty inner string is dropped and no trailing " - " is left.
    val meta = listOf(model.lastContactLabel, listOfNotNull(model.ordersLabel, model.bookingsLabel, model.openItemsLabel).joinToString(" - ")).filter { it.isNotBlank() }.joinToString(" - ")
    ProfessionalLinedRow(model.displayName, model.contactLabel, meta, { ProfessionalStatusPill(model.statusLabel) }, onClick = onClick)
}

/**
 * A card layout with name and status on top and each label on its own line. Null counts are
 * skipped and the rest are joined with a middle dot.
 */
@Composable
private fun CustomerRow(model: CustomerProfileUiModel, onClick: () -> Unit) {
    ElevatedCard(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick), shape = RoundedCornerShape(8.dp)) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceBetween) {
                Text(model.displayName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                ProfessionalStatusPill(model.statusLabel)
            }
            Text(model.contactLabel, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(model.lastContactLabel, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(
                text = listOfNotNull(model.ordersLabel, model.bookingsLabel, model.openItemsLabel).joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * The view model is remembered inside this composable, so it is dropped when the detail screen
 * leaves composition and rebuilt on the next open. Switching customerId reuses it and depends on
 * loadCustomerDetail to reload.
 */
@Composable
fun CustomerDetailScreen(
    businessId: String,
    customerId: String,
    localOrders: List<Order>,
    localConversations: List<Conversation>,
    innerPadding: PaddingValues,
    onBack: () -> Unit,
    onOpenMessages: () -> Unit,
    onOpenCalendar: () -> Unit,
    onOpenNotes: () -> Unit,
    viewModel: CustomerDetailViewModel = remember(businessId) { CustomerDetailViewModel(businessId) },
) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsState()
    // Tab, dialog visibility and the note refresh counter are all local, so they reset each time
    // the detail screen is reopened.
    var tab by remember { mutableStateOf(CustomerDetailTab.Overview) }
    var note by remember { mutableStateOf(false) }
    var notesRefresh by remember { mutableStateOf(0) }
    // Catches system back so it returns to the list by clearing the selection instead of leaving
    // the screen.
    BackHandler { onBack() }
    // Sources are set before the load so the detail is built with the current local orders and
    // conversations. It re-runs when the customer or either list changes.
    LaunchedEffect(customerId, localOrders, localConversations) {
        viewModel.setLocalSources(localOrders, localConversations)
        viewModel.loadCustomerDetail(customerId)
    }
    LazyColumn(modifier = Modifier.fillMaxSize().padding(innerPadding), contentPadding = PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        when (val state = uiState) {
            CustomerDetailUiState.Loading -> item { CustomerDetailLoadingItem() }
            is CustomerDetailUiState.Error -> item { ProfessionalErrorState(state.message, CustomerDetailRefresh(viewModel)) }
            is CustomerDetailUiState.Success -> {
                val customer = state.customer
                item { ProfessionalToolbar(customer.displayName, customer.contactLabel) { OutlinedButton(onClick = onBack) { CustomerBackContent() } } }
                item {
                    CompactActionRow(
                        listOf(
                            "Bericht" to onOpenMessages,
                            "Bel" to {
                                // With no phone number the action does nothing. Otherwise
                                // ACTION_DIAL opens the dialer with the number filled in, without
                                // placing the call.
                                customer.raw.phone?.let { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it"))) }
                            },
                            "Afspraak" to onOpenCalendar,
                            "Notitie" to { note = true },
                        ),
                    )
                }
                // Maps the tapped label back to a tab in the same way as the list's filter chips.
                item { ProfessionalFilterChips(CustomerDetailTab.entries.map(CustomerDetailTab::label), tab.label, { label -> CustomerDetailTab.entries.firstOrNull { it.label == label }?.let { tab = it } }) }
                when (tab) {
                    CustomerDetailTab.Overview -> item { CustomerOverview(customer) }
                    CustomerDetailTab.History -> {
                        // An empty timeline shows a single placeholder item instead of zero rows.
                        if (state.timeline.isEmpty()) item { CustomerTimelineEmptyItem() }
                        else items(state.timeline.size, CustomerDetailItemKeyLookup({ (it as CustomerTimelineUiModel).id }, state.timeline), CustomerDetailItemContentTypeLookup(CustomerDetailNullContentType, state.timeline)) { CustomerTimelineEntryItem(state.timeline)(this, it) }
                    }
                    // The notes section gets the refresh counter, so a note saved from the dialog
                    // below shows up here.
                    CustomerDetailTab.Notes -> item {
                        CustomerNotesSection(
                            businessId = businessId,
                            profile = customer.raw,
                            refreshKey = notesRefresh,
                            onNewNote = { note = true },
                            onAllNotes = onOpenNotes,
                        )
                    }
                }
            }
        }
    }
    // The dialog sits outside the LazyColumn and is shown only while the state is Success. If the
    // state leaves Success while the flag is still true, the dialog hides and comes back when
    // Success returns.
    val success = uiState as? CustomerDetailUiState.Success
    if (note && success != null) {
        val customer = success.customer
        // This notes view model is separate from the one inside CustomerNotesSection, so a new
        // note reaches that list only through the refresh counter.
        val notesModel = remember(customer.id, businessId) { CustomerNotesViewModel(businessId, customer.id) }
        NoteEditorDialog(
            draft = NoteDraft(customerId = customer.id, customerName = customer.displayName, noteType = NoteType.GENERAL),
            customers = listOf(customer.id to customer.displayName),
            onDismiss = { note = false },
            onSave = { draft -> notesModel.createNote(draft) { notesRefresh++; note = false } },
        )
    }
}

@Composable
private fun CustomerOverview(model: CustomerProfileUiModel) {
    ElevatedCard(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Shows at most two tags next to the status pill.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) { ProfessionalStatusPill(model.statusLabel); model.tags.take(2).forEach { ProfessionalSmallChip(it) } }
            // A null address falls back to the fixed text.
            Text(model.addressLabel ?: "Geen adres", style = MaterialTheme.typography.bodySmall)
            Text(model.lastContactLabel, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(listOfNotNull(model.ordersLabel, model.bookingsLabel, model.openItemsLabel).joinToString(" · "), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * One card per timeline entry. The subtitle line appears only when it is non-null, and the date,
 * amount and status are joined with the null ones skipped.
 */
@Composable
internal fun TimelineRow(model: CustomerTimelineUiModel) {
    ElevatedCard(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceBetween) {
                Text(model.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                ProfessionalStatusPill(model.typeLabel)
            }
            model.subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            Text(listOfNotNull(model.dateLabel, model.amountLabel, model.statusLabel).joinToString(" · "), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * The view model is keyed on business and customer, so opening another customer gives a separate
 * notes list.
 */
@Composable
private fun CustomerNotesSection(
    businessId: String,
    profile: CustomerProfile,
    refreshKey: Int,
    onNewNote: () -> Unit,
    onAllNotes: () -> Unit,
    viewModel: CustomerNotesViewModel = remember(businessId, profile.id) { CustomerNotesViewModel(businessId, profile.id) },
) {
    val notes by viewModel.notes.collectAsState()
    // Runs on first composition and again each time refreshKey changes, which is how saving a note
    // reloads this list.
    LaunchedEffect(refreshKey) { viewModel.refresh() }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        CompactActionRow(
            actions = listOf(
                "Nieuwe notitie" to onNewNote,
                "Alle notities" to onAllNotes,
            ),
        )
        if (notes.isEmpty()) {
            ProfessionalEmptyState("Geen notities", "Voeg notities toe om klanten beter op te volgen.")
        } else {
            // Only the first three notes are listed, and the "Alle notities" action is the way to
            // see the rest.
            notes.take(3).forEach { note ->
                ProfessionalLinedRow(
                    title = note.customerLabel,
                    subtitle = note.preview,
                    meta = listOfNotNull(note.dateLabel, note.contextLabel, note.followUpLabel).joinToString(" - "),
                    trailing = { ProfessionalStatusPill(note.priorityLabel) },
                    onClick = {},
                )
            }
        }
    }
}

/**
 * The history tab's row at an index (the lifted list content, formerly a second class under the
 * timeline entry's name).
 */
internal class CustomerTimelineEntryItem(
    private val items: List<CustomerTimelineUiModel>,
) {
    /**
     * Indexes the list directly, so index must be below items.size. The history tab keeps this by
     * passing state.timeline.size as the item count.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        TimelineRow(items[index])
    }
}

// The list's fixed items, drawn by the screen's shared lambdas.
@Composable
private fun LazyItemScope.CustomersLoadingItem() = ComposableSingletonsCustomersScreen.customersLoadingItem(this)

@Composable
private fun LazyItemScope.CustomersEmptyItem() = ComposableSingletonsCustomersScreen.customersEmptyItem(this)

@Composable
private fun LazyItemScope.CustomerDetailLoadingItem() = ComposableSingletonsCustomersScreen.customerDetailLoadingItem(this)

/**
 * Runs in RowScope because an OutlinedButton's content lambda is a RowScope.
 */
@Composable
private fun RowScope.CustomerBackContent() = ComposableSingletonsCustomersScreen.backButtonLabel(this)

@Composable
private fun LazyItemScope.CustomerTimelineEmptyItem() = ComposableSingletonsCustomersScreen.timelineEmptyItem(this)
