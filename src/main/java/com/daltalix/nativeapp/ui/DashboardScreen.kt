package com.daltalix.nativeapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daltalix.nativeapp.billing.toSubscriptionState
import com.daltalix.nativeapp.business.create.CreateBusinessNavGraph
import com.daltalix.nativeapp.data.Taxonomy
import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.plans.PlanPricing

/**
 * What the Dashboard shows in place of its tabs. The Overview opens these through its `onOpen`; the
 * business screens (billing, profile, deletion, revenue) and the professional tools join as further
 * values here, a branch in [DashboardScreen]'s `when` and an entry in [OverviewContent].
 */
internal enum class DashboardRoute(val tool: ProfessionalRoute? = null) {
    Tabs, PlanManagement, Billing, BusinessProfile, BusinessDelete, Revenue,
    Customers(ProfessionalRoute.Customers), Notes(ProfessionalRoute.Notes), Calendar(ProfessionalRoute.Calendar),
}

/**
 * The entrepreneur's Dashboard tab: the managed business choice, its Overview, Offers ("Aanbod"),
 * Messages and Incoming orders ("Bestellingen"), plan management, and the create-business wizard
 * while the user has no business yet.
 */
@Composable
fun DashboardScreen(state: MainUiState, actions: MainViewModel.Actions) {
    // Signed out, the view model sends the user to Account; this only shows in between.
    if (state.authToken.isNullOrBlank()) {
        Text("Log eerst in om je ondernemersdashboard te openen.", Modifier.padding(16.dp))
        return
    }
    var route by rememberSaveable { mutableStateOf(DashboardRoute.Tabs) }
    var tab by rememberSaveable { mutableStateOf(DashboardTab.Overview) }
    var showWizard by rememberSaveable { mutableStateOf(false) }
    // The wizard's view model loads once, so each opening gets a fresh one.
    var wizardOpenings by rememberSaveable { mutableIntStateOf(0) }
    val openWizard = { wizardOpenings++; showWizard = true }
    val managed = state.managedBusinesses()
    val active = state.activeManagedBusiness()

    // An order notification opens the incoming orders, once per notification.
    val handledTargets = viewModel<HandledNavigationTargets>()
    LaunchedEffect(state.dashboardNavigationTarget) {
        val target = state.dashboardNavigationTarget
        if (target != handledTargets.dashboard && target?.startsWith("incoming") == true) tab = DashboardTab.Incoming
        handledTargets.dashboard = target
    }

    // "Naar betaling" opens the billing of the business just created: it becomes the active managed
    // business once the refresh after its creation has loaded it.
    var createdBusinessId by rememberSaveable { mutableStateOf<String?>(null) }
    var billingOfCreated by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(billingOfCreated, managed) {
        if (!billingOfCreated) return@LaunchedEffect
        val created = managed.firstOrNull { it.matchesBusinessId(createdBusinessId.orEmpty()) } ?: return@LaunchedEffect
        billingOfCreated = false
        actions.onSelectManagedBusiness(created)
    }

    if (showWizard) {
        CreateBusinessNavGraph(
            onDismiss = { showWizard = false },
            onBusinessCreated = { createdBusinessId = it.businessId.toString(); actions.onRefresh() },
            onOpenDashboard = { showWizard = false; route = DashboardRoute.Tabs; tab = DashboardTab.Overview },
            onOpenBilling = { showWizard = false; billingOfCreated = true; route = DashboardRoute.Billing },
            onUpgradeExistingFreeBusiness = { id ->
                showWizard = false
                managed.firstOrNull { id != null && it.matchesBusinessId(id.toString()) }?.let(actions.onSelectManagedBusiness)
                route = DashboardRoute.PlanManagement
            },
            model = viewModel(key = "create_business_$wizardOpenings"),
        )
    }

    val conversation = state.selectedConversation
    when {
        // A conversation picked in the Messages tab or started by "message the buyer".
        conversation != null -> ConversationDetailScreen(conversation, state, actions)
        route == DashboardRoute.PlanManagement -> PlanManagementScreen(
            tier = active?.planTier ?: state.pendingBusinessPlanTier,
            billingPeriodName = active?.billingCycle ?: state.pendingBusinessBillingPeriod.apiValue,
            innerPadding = PaddingValues(0.dp),
            isSubmitting = state.isRefreshingSubscriptionStatus,
            onBack = { route = DashboardRoute.Tabs },
            onConfirmPlan = actions.onSelectBusinessPlan,
        )
        managed.isEmpty() -> NoBusinessContent(state, actions, openWizard)
        active == null -> BusinessPicker(managed, actions)
        active.isFrozen -> FrozenBusinessContent(active, actions, onOpen = { route = it })
        route in businessScreenRoutes -> BusinessScreenContent(route, state, actions, active, onOpen = { route = it })
        route.tool != null -> ProfessionalToolScreen(
            route, active, state.dashboardOrders, state.dashboardConversations,
            onOpen = { route = it },
            onOpenMessages = { route = DashboardRoute.Tabs; tab = DashboardTab.Messages },
            onBack = { route = DashboardRoute.Tabs },
        )
        else -> Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(16.dp, 12.dp, 8.dp, 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(active.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                if (managed.size > 1) TextButton(onClick = actions.onClearManagedBusinessSelection) { Text("Andere onderneming") }
            }
            TabRow(selectedTabIndex = tab.ordinal, modifier = Modifier.testTag("dashboard_tabs")) {
                DashboardTab.entries.forEach { entry ->
                    // One small line each, as the bottom bar's labels, so "Bestellingen" does not break mid-word.
                    Tab(selected = tab == entry, onClick = { tab = entry }, text = { OneLineTabLabel(entry.label) })
                }
            }
            when (tab) {
                DashboardTab.Overview -> OverviewContent(state, actions, active, onOpen = { route = it }, onCreateBusiness = openWizard)
                DashboardTab.Offers -> OffersContent(state, actions, active)
                DashboardTab.Messages -> MessagesContent(state, actions)
                DashboardTab.Incoming -> IncomingContent(state, actions, active)
            }
        }
    }
}

@Composable
private fun NoBusinessContent(state: MainUiState, actions: MainViewModel.Actions, onCreateBusiness: () -> Unit) {
    var choosingPlan by rememberSaveable { mutableStateOf(false) }
    var period by rememberSaveable { mutableStateOf(state.pendingBusinessBillingPeriod) }
    val pendingTier = state.pendingBusinessPlanTier
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Text("Nog geen onderneming", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text("Maak je onderneming aan om aanbod te plaatsen en bestellingen te ontvangen.")
        }
        item { Button(onClick = onCreateBusiness) { Text("Onderneming toevoegen") } }
        item {
            // A plan chosen before the business exists waits here until the business is created.
            if (pendingTier != null && !choosingPlan) {
                PendingBusinessPlanCard(PlanPricing.forTier(pendingTier), state.pendingBusinessBillingPeriod, onChangePlan = { choosingPlan = true })
            } else {
                PlanSelectionSection(
                    selectedTier = pendingTier ?: PlanPricing.TIER_STARTER,
                    selectedBillingPeriod = period,
                    onBillingPeriodSelected = { period = it },
                    onPlanSelected = { plan -> actions.onSelectBusinessPlan(plan.tier, period); choosingPlan = false },
                )
            }
        }
    }
}

@Composable
private fun BusinessPicker(managed: List<Business>, actions: MainViewModel.Actions) {
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Text("Kies de onderneming die je wilt beheren", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold) }
        items(
            count = managed.size,
            key = ItemKeyLambda({ (it as Business).id }, managed),
            contentType = ItemContentTypeLambda({ "business" }, managed),
        ) { BusinessItemContent(managed, actions.onSelectManagedBusiness)(this, it) }
    }
}

@Composable
private fun OverviewContent(
    state: MainUiState,
    actions: MainViewModel.Actions,
    active: Business,
    onOpen: (DashboardRoute) -> Unit,
    onCreateBusiness: () -> Unit,
) {
    val subscription = active.toSubscriptionState()
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            ElevatedCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Pakket", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
                    Text(subscription.subscriptionDisplayLabel(), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text(subscription.paymentStatusMessage(), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        OutlinedButton(onClick = actions.onRefreshSubscriptionStatus, enabled = !state.isRefreshingSubscriptionStatus) { Text("Status vernieuwen") }
                        if (state.isRefreshingSubscriptionStatus) CircularProgressIndicator(Modifier.padding(4.dp))
                    }
                    Button(onClick = { onOpen(DashboardRoute.PlanManagement) }) { Text("Pakket beheren") }
                }
            }
        }
        // Entries to the business screens and professional tools go here, each an item calling onOpen.
        item { BusinessScreenButtons(active, onOpen) }
        item { ProfessionalToolsCard(active, onOpen) }
        item { OutlinedButton(onClick = onCreateBusiness) { Text("Onderneming toevoegen") } }
    }
}

@Composable
private fun OffersContent(state: MainUiState, actions: MainViewModel.Actions, active: Business) {
    var filter by rememberSaveable { mutableStateOf(DashboardOfferFilter.All) }
    // Non-null while the add form is open: the success tick it was opened at.
    var addOpenedAtTick by remember { mutableStateOf<Long?>(null) }
    var editing by remember { mutableStateOf<ShopItem?>(null) }
    var editSent by remember { mutableStateOf(false) }
    val pendingDeleteItem = remember { mutableStateOf<ShopItem?>(null) }
    val offers = state.contextShopItems
        .filter { it.isSoldBy(state.user, state.ownedShopItemKeys) && it.belongsToBusiness(active) }
        .filter {
            when (filter) {
                DashboardOfferFilter.All -> true
                DashboardOfferFilter.Product -> Taxonomy.isProduct(it.itemType)
                DashboardOfferFilter.Service -> Taxonomy.isService(it.itemType)
            }
        }
    LaunchedEffect(state.itemCreateSuccessTick) {
        if (addOpenedAtTick != null && addOpenedAtTick != state.itemCreateSuccessTick) addOpenedAtTick = null
    }
    // The edit form closes once its update has run without an error, also when the answer came
    // before the running update was ever drawn.
    LaunchedEffect(state.updatingShopItemId, editSent, state.error) {
        if (!editSent || state.updatingShopItemId != null) return@LaunchedEffect
        if (state.error == null) editing = null
        editSent = false
    }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                listOf(DashboardOfferFilter.All to "Alles", DashboardOfferFilter.Product to "Producten", DashboardOfferFilter.Service to "Diensten").forEach { (value, label) ->
                    FilterChip(selected = filter == value, onClick = { filter = value }, label = { Text(label) })
                }
            }
        }
        item { Button(onClick = { addOpenedAtTick = state.itemCreateSuccessTick }) { Text("Item toevoegen") } }
        loadingOrEmpty(state.isLoadingContextShopItems, offers.isEmpty(), "Nog geen aanbod.")
        items(
            count = offers.size,
            key = ShopItemKey({ (it as ShopItem).managementKey() }, offers),
            contentType = ShopItemContentType(ShopNullContentType, offers),
        ) { DashboardOfferItem(offers, state, actions.onSelectItem, { editing = it }, pendingDeleteItem)(this, it) }
    }
    if (addOpenedAtTick != null) {
        DashboardItemFormDialog(null, state.isCreatingItem, onDismiss = { addOpenedAtTick = null }) { draft, image ->
            val product = !Taxonomy.isService(draft.itemType)
            actions.onCreateShopItem(
                draft.title, draft.description, draft.price, draft.currency, draft.itemType,
                if (product) draft.productSector else "", if (product) draft.productCategory else "",
                if (product) "" else draft.serviceSector, if (product) "" else draft.serviceCategory, image!!,
            )
        }
    }
    editing?.let { item ->
        DashboardItemFormDialog(item, state.updatingShopItemId == item.managementKey(), onDismiss = { editing = null }) { draft, image ->
            val product = !Taxonomy.isService(draft.itemType)
            editSent = true
            actions.onUpdateShopItem(
                item, draft.title, draft.description, draft.price, draft.currency, draft.itemType,
                if (product) draft.productSector else "", if (product) draft.productCategory else "",
                if (product) "" else draft.serviceSector, if (product) "" else draft.serviceCategory, image,
            )
        }
    }
    pendingDeleteItem.value?.let { item ->
        AlertDialog(
            onDismissRequest = { pendingDeleteItem.value = null },
            title = { Text("Item verwijderen?") },
            text = { Text("\"${item.title}\" verdwijnt uit je aanbod.") },
            confirmButton = { Button(onClick = { pendingDeleteItem.value = null; actions.onDeleteShopItem(item) }) { Text("Verwijderen") } },
            dismissButton = { TextButton(onClick = { pendingDeleteItem.value = null }) { Text("Annuleren") } },
        )
    }
}

@Composable
private fun MessagesContent(state: MainUiState, actions: MainViewModel.Actions) {
    val conversations = state.dashboardConversations
    val conversationKey = DashboardConversationKey({ (it as Conversation).conversationUid }, conversations)
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        loadingOrEmpty(state.isLoadingDashboardConversations, conversations.isEmpty(), "Nog geen berichten van klanten.")
        items(
            count = conversations.size,
            key = { index -> conversationKey(index) ?: index },
            contentType = DashboardConversationContentType({ "conversation" }, conversations),
        ) { ConversationItem(conversations, actions.onSelectConversation)(this, it) }
    }
}

@Composable
private fun IncomingContent(state: MainUiState, actions: MainViewModel.Actions, active: Business) {
    var filter by rememberSaveable { mutableStateOf(DashboardOrderFilter.All) }
    val context = LocalContext.current
    val orders = state.dashboardOrders
        .filter { order -> dashboardBusinessId(order)?.let(active::matchesBusinessId) != false }
        .filter {
            when (filter) {
                DashboardOrderFilter.All -> true
                DashboardOrderFilter.Purchases -> !it.isBooking()
                DashboardOrderFilter.Bookings -> it.isBooking()
            }
        }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                listOf(DashboardOrderFilter.All to "Alle", DashboardOrderFilter.Purchases to "Aankopen", DashboardOrderFilter.Bookings to "Boekingen").forEach { (value, label) ->
                    FilterChip(selected = filter == value, onClick = { filter = value }, label = { Text(label) })
                }
            }
        }
        loadingOrEmpty(state.isLoadingDashboardOrders, orders.isEmpty(), "Nog geen bestellingen.")
        items(
            count = orders.size,
            key = IndexedItemKey({ _, order -> (order as Order).managementKey() }, orders),
            contentType = IndexedItemContentType(orders),
        ) { IndexedOrderItem(orders, state, actions.onUpdateOrderStatus, actions.onStartDashboardConversation, context)(this, it) }
    }
}

private fun LazyListScope.loadingOrEmpty(isLoading: Boolean, isEmpty: Boolean, emptyText: String) {
    if (isLoading) {
        item { CircularProgressIndicator() }
    } else if (isEmpty) {
        item { Text(emptyText, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}
