/*
 * Forwards each business-deletion event from a flow to the UI: a message is shown in the snackbar,
 * and every other event calls the matching callback the caller supplied. Because showSnackbar
 * suspends until the snackbar is dismissed, collection of later events waits while a message is on
 * screen.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class BusinessDeleteEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val onRefreshDashboard: () -> Unit,
    private val onBack: () -> Unit,
    private val onOtherBusiness: () -> Unit,
    private val onOpenUpgrade: () -> Unit,
) : FlowCollector<BusinessDeleteEvent> {
    override suspend fun emit(value: BusinessDeleteEvent) {
        when (value) {
            is BusinessDeleteEvent.ShowMessage -> snackbarHostState.showSnackbar(value.message)
            BusinessDeleteEvent.RefreshDashboardContext -> onRefreshDashboard()
            BusinessDeleteEvent.NavigateBackToDashboard -> onBack()
            BusinessDeleteEvent.NavigateToBusinessSwitcher -> onOtherBusiness()
            BusinessDeleteEvent.OpenUpgradeFlow -> onOpenUpgrade()
        }
    }
}
