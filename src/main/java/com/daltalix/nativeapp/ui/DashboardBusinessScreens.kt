package com.daltalix.nativeapp.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.billing.SubscriptionFeature
import com.daltalix.nativeapp.billing.professionalFeatureLockMessage
import com.daltalix.nativeapp.billing.toSubscriptionState
import com.daltalix.nativeapp.dashboard.billing.BillingBusiness
import com.daltalix.nativeapp.dashboard.billing.BillingScreen
import com.daltalix.nativeapp.dashboard.businessdelete.BusinessDeleteScreen
import com.daltalix.nativeapp.dashboard.businessdelete.BusinessFrozenScreen
import com.daltalix.nativeapp.dashboard.businessprofile.BusinessProfileScreen
import com.daltalix.nativeapp.dashboard.revenue.RevenueStatsScreen
import com.daltalix.nativeapp.data.model.Business

/** The Dashboard's routes that are business screens of the active managed business. */
internal val businessScreenRoutes = setOf(DashboardRoute.Billing, DashboardRoute.BusinessProfile, DashboardRoute.BusinessDelete, DashboardRoute.Revenue)

/** Billing works on its own model of the business; a non-numeric id gives 0, which it ignores. */
internal fun Business.toBillingBusiness() = BillingBusiness(
    id = id.toLongOrNull() ?: 0L,
    name = name,
    planTier = planTier.orEmpty(),
    subscriptionStatus = subscriptionStatus.orEmpty(),
    billingCycle = billingCycle.orEmpty(),
    verificationStatus = verificationStatus,
    subscriptionExpiresAt = subscriptionExpiresAt,
)

/**
 * The Overview's entries to the business screens. Revenue holds the sales insights, a Professional
 * feature: without it the lock dialog explains why and offers plan management.
 */
@Composable
internal fun BusinessScreenButtons(active: Business, onOpen: (DashboardRoute) -> Unit) {
    var locked by rememberSaveable { mutableStateOf(false) }
    val subscription = active.toSubscriptionState()
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = { onOpen(DashboardRoute.Billing) }) { Text("Billing") }
        OutlinedButton(onClick = { onOpen(DashboardRoute.BusinessProfile) }) { Text("Bedrijfsprofiel") }
        OutlinedButton(onClick = {
            if (subscription.canAccessFeature(SubscriptionFeature.SalesInsights)) onOpen(DashboardRoute.Revenue) else locked = true
        }) { Text("Financien") }
    }
    if (locked) {
        ProfessionalFeatureLockDialog(
            feature = ProfessionalFeatureLock.RevenueInsights,
            message = professionalFeatureLockMessage(subscription, SubscriptionFeature.SalesInsights),
            onDismiss = { locked = false },
            onUpgrade = { locked = false; onOpen(DashboardRoute.PlanManagement) },
        )
    }
}

/** One of [businessScreenRoutes] in place of the Dashboard's tabs. */
@Composable
internal fun BusinessScreenContent(route: DashboardRoute, state: MainUiState, actions: MainViewModel.Actions, active: Business, onOpen: (DashboardRoute) -> Unit) {
    val businessId = active.id.toLongOrNull() ?: 0L
    val padding = PaddingValues(0.dp)
    val back = { onOpen(DashboardRoute.Tabs) }
    val planManagement = { onOpen(DashboardRoute.PlanManagement) }
    // System back returns to the Overview; a screen's own back handling, registered after this, comes first.
    BackHandler(onBack = back)
    when (route) {
        DashboardRoute.Billing -> BillingScreen(active.toBillingBusiness(), padding, back, planManagement)
        DashboardRoute.BusinessProfile -> BusinessProfileScreen(
            businessId, padding, onBack = back, onSaved = actions.onRefresh, onRequestDeletion = { onOpen(DashboardRoute.BusinessDelete) },
        )
        DashboardRoute.BusinessDelete -> BusinessDeleteScreen(
            businessId, padding,
            onBack = { onOpen(DashboardRoute.BusinessProfile) },
            onRefreshDashboard = actions.onRefresh,
            onOtherBusiness = { back(); actions.onClearManagedBusinessSelection() },
            onAccount = { actions.onTabSelected(MainTab.Account) },
            onOpenUpgrade = planManagement,
        )
        // The seller's orders of this business, once loaded; until then the server's figures.
        else -> RevenueStatsScreen(
            padding, onBack = back, businessId = active.revenueBusinessId(),
            localOrders = state.dashboardOrders
                .filter { order -> dashboardBusinessId(order)?.let(active::matchesBusinessId) != false }
                .ifEmpty { null },
        )
    }
}

/**
 * A frozen business shows its freeze in place of the Dashboard, with the ways out: restore, another
 * business, Account. Restored, it returns to the tabs.
 */
@Composable
internal fun FrozenBusinessContent(active: Business, actions: MainViewModel.Actions, onOpen: (DashboardRoute) -> Unit) {
    BusinessFrozenScreen(
        businessId = active.id.toLongOrNull() ?: 0L,
        innerPadding = PaddingValues(0.dp),
        onBack = { onOpen(DashboardRoute.Tabs) },
        onOtherBusiness = actions.onClearManagedBusinessSelection,
        onAccount = { actions.onTabSelected(MainTab.Account) },
        onRefreshDashboard = actions.onRefresh,
        onOpenUpgrade = { onOpen(DashboardRoute.PlanManagement) },
    )
}
