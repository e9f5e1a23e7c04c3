/*
 * Renders one day of a professional's calendar from a CalendarViewModel's UI state and selected
 * date, and sends user actions back to that view model. The screen hands local orders to the view
 * model, shows toolbar and navigation controls, and then lists appointments by state, split into
 * open ones and finished ones. Tapping a row writes to a shared selection state, which opens a
 * detail sheet. A separate flag opens the editor dialog for a new appointment.
 */
package com.daltalix.nativeapp.professional.calendar

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Today
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.professional.components.ProfessionalEmptyState
import com.daltalix.nativeapp.professional.components.ProfessionalErrorState
import com.daltalix.nativeapp.professional.components.ProfessionalLinedRow
import com.daltalix.nativeapp.professional.components.ProfessionalLoadingState
import com.daltalix.nativeapp.professional.components.ProfessionalStatusPill
import com.daltalix.nativeapp.professional.components.ProfessionalToolbar
import com.daltalix.nativeapp.professional.customers.CustomerProfile
import java.time.LocalDate

/**
 * The default view model is remembered per businessId, so switching businesses builds a fresh one
 * while recompositions reuse it.
 */
@Composable
fun CalendarDayScreen(
    businessId: String,
    localOrders: List<Order>,
    customers: List<CustomerProfile>,
    innerPadding: PaddingValues,
    listState: LazyListState,
    onOpenMessages: () -> Unit,
    onOpenNotes: () -> Unit,
    onOpenCustomers: () -> Unit,
    viewModel: CalendarViewModel = remember(businessId) { CalendarViewModel(businessId) }
) {
    val uiState by viewModel.uiState.collectAsState()
    val selectedDate by viewModel.selectedDate.collectAsState()
    val context = LocalContext.current
    // The MutableState object itself is kept so it can be passed to the row content, which writes
    // the tapped appointment into it; the delegate below reads and clears the same state here.
    val selectedAppointment = remember { mutableStateOf<CalendarAppointmentUiModel?>(null) }
    var selected by selectedAppointment
    var showCreate by remember { mutableStateOf(false) }
    // Keyed on both businessId and localOrders, so the view model gets the orders again whenever
    // the list instance or the business changes.
    LaunchedEffect(businessId, localOrders) { viewModel.setLocalSources(localOrders) }

    LazyColumn(Modifier.fillMaxSize().padding(innerPadding), state = listState, contentPadding = PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        item { ProfessionalToolbar("Kalender", selectedDate.dayLabel()) { IconButton(onClick = { showCreate = true }) { Icon(Icons.Outlined.PersonAdd, "Nieuwe afspraak") } } }
        item {
            // Arguments are positional in the order today, previous, next, refresh; the trailing
            // lambda becomes onPickDate.
            CalendarNavigationRow(GoToTodayAction(viewModel), PreviousDayAction(viewModel), NextDayAction(viewModel), RefreshAction(viewModel)) {
                // Android's picker months are 0-based, hence monthValue - 1 in and month + 1 out.
                DatePickerDialog(context, { _, year, month, day -> viewModel.selectDate(LocalDate.of(year, month + 1, day)) }, selectedDate.year, selectedDate.monthValue - 1, selectedDate.dayOfMonth).show()
            }
        }
        when (val state = uiState) {
            // Loading shows only the toolbar, navigation row and this single loading item.
            CalendarUiState.Loading -> item(content = ComposableSingletonsCalendarDayScreen.loadingStateItem)
            // The empty state offers the same create flow as the toolbar's add button.
            CalendarUiState.Empty -> item { ProfessionalEmptyState("Geen afspraken", "Voor deze dag staan er geen afspraken.", "Nieuwe afspraak") { showCreate = true } }
            is CalendarUiState.Error -> item { ProfessionalErrorState(state.message, viewModel::refresh) }
            is CalendarUiState.Success -> {
                // The count is taken from the state as given, not computed from the split below.
                item { Text("${state.openActionsCount} open acties", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium) }
                // Any status other than COMPLETED, CANCELLED or NO_SHOW counts as open, e.g. three
                // appointments with statuses COMPLETED, CANCELLED and one not in that set give one
                // open item and two in the second section.
                val openItems = state.appointments.filter { it.raw.status !in setOf(AppointmentStatus.COMPLETED, AppointmentStatus.CANCELLED, AppointmentStatus.NO_SHOW) }
                // Everything not open lands here, so the two lists together hold every appointment
                // in the state, under the heading for checked-in or finished ones.
                val checkedIn = state.appointments.filter { it !in openItems }
                // A section heading is emitted only when its list has items, so an all-finished
                // day shows no "Actie vereist" header.
                if (openItems.isNotEmpty()) {
                    item { Text("Actie vereist", style = MaterialTheme.typography.titleMedium) }
                    // The id selector passed for keys ties each row to its appointment id rather
                    // than its position.
                    items(openItems.size, ItemKeyLambda({ (it as CalendarAppointmentUiModel).id }, openItems), ItemContentTypeLambda(NullContentTypeLambda, openItems)) { AppointmentItemContent(openItems, selectedAppointment)(this, it) }
                }
                if (checkedIn.isNotEmpty()) {
                    item { Text("Ingecheckt of afgerond", style = MaterialTheme.typography.titleMedium) }
                    items(checkedIn.size, ItemKeyLambda({ (it as CalendarAppointmentUiModel).id }, checkedIn), ItemContentTypeLambda(NullContentTypeLambda, checkedIn)) { AppointmentItemContent(checkedIn, selectedAppointment)(this, it) }
                }
            }
        }
    }

    // The sheet is shown for as long as a selection exists; status change and cancel call the view
    // model first and then clear the selection, while calling leaves the sheet open.
    selected?.let { item ->
        AppointmentDetailSheet(
            item = item,
            onDismiss = { selected = null },
            onStatusChange = { status ->
                viewModel.changeStatus(item.id, status)
                selected = null
            },
            onCancel = { viewModel.cancelAppointment(item.id); selected = null },
            onCall = {
                item.raw.phone?.let {
                    // ACTION_DIAL only opens the dialer with the number filled in; when the
                    // appointment has no phone, tapping call does nothing.
                    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it")))
                }
            },
            onOpenMessages = onOpenMessages,
            onOpenCustomer = onOpenCustomers,
            onOpenNote = onOpenNotes
        )
    }

    // The dialog starts on the currently selected day and offers customers as id and display-name
    // pairs.
    if (showCreate) {
        // Saving does not close the dialog itself; it closes only when createAppointment invokes
        // the given callback.
        AppointmentEditorDialog(
            defaultDate = selectedDate,
            customers = customers.map { it.id to it.displayName },
            onDismiss = { showCreate = false },
            onSave = { draft ->
                viewModel.createAppointment(draft) { showCreate = false }
            }
        )
    }
}

/**
 * Stateless row of five icon buttons; the caller supplies every action.
 */
@Composable
private fun CalendarNavigationRow(
    onToday: () -> Unit,
    onPreviousDay: () -> Unit,
    onNextDay: () -> Unit,
    onRefresh: () -> Unit,
    onPickDate: () -> Unit
) {
    // On screen the order is refresh, today, previous, next, date picker, which differs from the
    // parameter order.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        IconButton(onClick = onRefresh) { Icon(Icons.Outlined.Refresh, "Vernieuwen") }
        IconButton(onClick = onToday) { Icon(Icons.Outlined.Today, "Vandaag") }
        IconButton(onClick = onPreviousDay) { Icon(Icons.Outlined.ChevronLeft, "Vorige") }
        IconButton(onClick = onNextDay) { Icon(Icons.Outlined.ChevronRight, "Volgende") }
        IconButton(onClick = onPickDate) { Icon(Icons.Outlined.CalendarMonth, "Datum") }
    }
}

/**
 * Card form of an appointment: time and status pill on top, then title, customer and subtitle, and
 * an optional note line.
 */
@Composable
private fun AppointmentRow(model: CalendarAppointmentUiModel, onClick: () -> Unit) {
    ElevatedCard(Modifier.fillMaxWidth().clickable(onClick = onClick), RoundedCornerShape(8.dp)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(model.timeLabel, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
                ProfessionalStatusPill(model.statusLabel)
            }
            Text(model.title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
            // Null parts are dropped before joining, so one present part shows without a separator
            // and two null parts leave an empty line.
            Text(listOfNotNull(model.customerLabel, model.subtitle).joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
            // The note line is left out entirely when there is no note.
            model.note?.let { Text(it, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/**
 * Same appointment data as the card, flattened into a lined row: time and title share the title
 * line, the note becomes meta, and the parts are joined with " - ".
 */
@Composable
internal fun AppointmentLineRow(model: CalendarAppointmentUiModel, onClick: () -> Unit) {
    ProfessionalLinedRow(
        title = "${model.timeLabel}  ${model.title}",
        subtitle = listOfNotNull(model.customerLabel, model.subtitle).joinToString(" - "),
        meta = model.note,
        trailing = { ProfessionalStatusPill(model.statusLabel) },
        onClick = onClick
    )
}
