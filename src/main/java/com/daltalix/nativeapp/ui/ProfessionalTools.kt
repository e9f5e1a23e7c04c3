package com.daltalix.nativeapp.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.billing.SubscriptionFeature
import com.daltalix.nativeapp.billing.toSubscriptionState
import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.professional.calendar.CalendarDayScreen
import com.daltalix.nativeapp.professional.customers.CustomersScreen
import com.daltalix.nativeapp.professional.customers.buildLocalCustomers
import com.daltalix.nativeapp.professional.notes.NotesScreen

private val ProfessionalRoute.label get() = when (this) {
    ProfessionalRoute.Customers -> "Klanten"
    ProfessionalRoute.Notes -> "Notities"
    ProfessionalRoute.Calendar -> "Kalender"
}

private val ProfessionalRoute.feature get() = when (this) {
    ProfessionalRoute.Customers -> SubscriptionFeature.CustomerRegister
    ProfessionalRoute.Notes -> SubscriptionFeature.CustomerNotes
    ProfessionalRoute.Calendar -> SubscriptionFeature.Calendar
}

private val ProfessionalRoute.lock get() = when (this) {
    ProfessionalRoute.Customers -> ProfessionalFeatureLock.CustomerRegister
    ProfessionalRoute.Notes -> ProfessionalFeatureLock.CustomerNotes
    ProfessionalRoute.Calendar -> ProfessionalFeatureLock.Calendar
}

private val ProfessionalRoute.dashboardRoute get() = DashboardRoute.entries.first { it.tool == this }

/**
 * The Professional tools' place in the Dashboard's Overview: their entry card, which lets a business
 * without an active Professional plan only see the tool's lock, and from there plan management.
 */
@Composable
internal fun ProfessionalToolsCard(business: Business, onOpen: (DashboardRoute) -> Unit) {
    var locked by remember { mutableStateOf<ProfessionalRoute?>(null) }
    val subscription = business.toSubscriptionState()
    ElevatedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Professional", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ProfessionalRoute.entries.forEach { tool ->
                    OutlinedButton(onClick = { if (subscription.canAccessFeature(tool.feature)) onOpen(tool.dashboardRoute) else locked = tool }) { Text(tool.label) }
                }
            }
        }
    }
    locked?.let { tool ->
        ProfessionalFeatureLockDialog(tool.lock, onDismiss = { locked = null }, onUpgrade = { locked = null; onOpen(DashboardRoute.PlanManagement) })
    }
}

/**
 * The tool that [route] names for [business], from the seller's orders and conversations with it;
 * the tools open each other, and back returns to the Overview.
 */
@Composable
internal fun ProfessionalToolScreen(
    route: DashboardRoute,
    business: Business,
    dashboardOrders: List<Order>,
    dashboardConversations: List<Conversation>,
    onOpen: (DashboardRoute) -> Unit,
    onOpenMessages: () -> Unit,
    onBack: () -> Unit,
) {
    BackHandler(onBack = onBack)
    val id = business.id
    val orders = remember(business, dashboardOrders) { dashboardOrders.filter { order -> dashboardBusinessId(order)?.let(business::matchesBusinessId) != false } }
    val conversations = remember(business, dashboardConversations) { dashboardConversations.filter { it.businessId?.let(business::matchesBusinessId) != false } }
    val customers = remember(id, orders, conversations) { buildLocalCustomers(id, orders, conversations) }
    val listState = key(route) { rememberLazyListState() }
    val padding = PaddingValues(0.dp)
    val open = { tool: ProfessionalRoute -> { onOpen(tool.dashboardRoute) } }
    Column(Modifier.fillMaxSize()) {
        TextButton(onClick = onBack, modifier = Modifier.padding(horizontal = 8.dp)) { Text("Terug naar overzicht") }
        when (route.tool) {
            ProfessionalRoute.Customers -> CustomersScreen(id, orders, conversations, padding, listState, onOpenMessages, open(ProfessionalRoute.Calendar), open(ProfessionalRoute.Notes))
            ProfessionalRoute.Notes -> NotesScreen(id, customers, padding, listState, open(ProfessionalRoute.Customers), open(ProfessionalRoute.Calendar))
            ProfessionalRoute.Calendar -> CalendarDayScreen(id, orders, customers, padding, listState, onOpenMessages, open(ProfessionalRoute.Notes), open(ProfessionalRoute.Customers))
            null -> Unit
        }
    }
}
