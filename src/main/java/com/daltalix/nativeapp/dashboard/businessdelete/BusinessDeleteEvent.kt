/*
 * One-shot signals the business deletion flow sends its screen: a message, a navigation target, a
 * context refresh or the upgrade flow.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

sealed interface BusinessDeleteEvent {
    data class ShowMessage(val message: String) : BusinessDeleteEvent
    data object NavigateToBusinessSwitcher : BusinessDeleteEvent
    data object NavigateBackToDashboard : BusinessDeleteEvent
    data object RefreshDashboardContext : BusinessDeleteEvent
    data object OpenUpgradeFlow : BusinessDeleteEvent
}
