package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.OfflineCacheStore
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.util.NotificationHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    internal val repository = DaltalixRepository()
    private val cacheStore = OfflineCacheStore(application)

    internal val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState

    private var lastDashboardConversationsRefreshMillis = 0L

    private fun loadDashboardConversations(forceRefresh: Boolean): Job? {
        // No job is started without a token and a user.
        if (uiState.value.authToken == null) return null
        val userKey = uiState.value.user?.let { cacheKey(it) } ?: return null
        val cachedRawConversations = cacheStore.loadConversations(userKey, "entrepreneur")
        val cachedDashboard = cachedRawConversations?.let { cachedConversations ->
            filterVisibleConversations(userKey, sortConversations(cachedConversations))
        }
        if (cachedDashboard != null && uiState.value.dashboardConversations.isEmpty()) {
            _uiState.update { it.copy(dashboardConversations = cachedDashboard) }
        }
        // Throttled refresh. The cached list has already been applied when this returns early.
        if (!forceRefresh && !shouldRefresh(lastDashboardConversationsRefreshMillis)) {
            return null
        }
        // Captured before launch so the merge and the unread-count comparison below use the list
        // as it was when the refresh began. If the cache was just applied above, this list is the
        // cached one, so cached conversations act as the baseline.
        val previous = uiState.value.dashboardConversations
        // Incremental fetch: the newest timestamp comes from the same base list that the response
        // is merged into.
        val lastUpdatedAt = latestConversationTimestamp(
            previous.ifEmpty { cachedRawConversations.orEmpty() }
        )
        return viewModelScope.launch {
            // Only show the loading state when there is nothing to display yet.
            _uiState.update {
                it.copy(isDashboardConversationsLoading = it.dashboardConversations.isEmpty())
            }
            if (!uiState.value.isOnline) {
                _uiState.update {
                    // The cache is re-read here because it may have changed between scheduling and
                    // running.
                    val fallback = cacheStore.loadConversations(userKey, "entrepreneur")
                        ?: cachedDashboard
                        ?: it.dashboardConversations
                    it.copy(
                        dashboardConversations = filterVisibleConversations(userKey, sortConversations(fallback)),
                        isDashboardConversationsLoading = false,
                    )
                }
                return@launch
            }
            repository.getConversations(role = "entrepreneur", lastUpdatedAt = lastUpdatedAt)
                .onSuccess { conversations ->
                    lastDashboardConversationsRefreshMillis = nowMillis()
                    val merged = mergeConversations(previous.ifEmpty { cachedRawConversations.orEmpty() }, conversations)
                    val cacheSafe = merged.map(::enrichConversation)
                    // The merged list is cached before the visibility filter, so hidden
                    // conversations stay cached and can reappear if the filter changes.
                    cacheStore.saveConversations(userKey, "entrepreneur", cacheSafe)
                    val sorted = filterVisibleConversations(userKey, sortConversations(cacheSafe))
                    sorted.forEach { conversation ->
                        val previousConversation = previous.find {
                            it.conversationUid == conversation.conversationUid
                        }
                        // A conversation absent from the previous list counts as 0 unread, so any
                        // unread message in it raises a notification. With neither cache nor
                        // earlier data, every conversation with unread messages notifies.
                        val isNewMessage = conversation.unreadCount > (previousConversation?.unreadCount ?: 0)
                        if (
                            isNewMessage &&
                            !conversation.isMuted &&
                            !cacheStore.isConversationMuted(userKey, conversation.conversationUid)
                        ) {
                            val title = conversation.customerName
                                ?: conversation.customerEmail
                                ?: conversation.businessName
                                ?: "Nieuw klantbericht"
                            NotificationHelper.showMessageNotification(
                                getApplication(),
                                title = title,
                                body = "Je hebt een nieuw bericht van een klant ontvangen.",
                                conversationUid = conversation.conversationUid,
                                role = "entrepreneur",
                            )
                        }
                    }
                    _uiState.update {
                        it.copy(
                            dashboardConversations = if (sorted == it.dashboardConversations) it.dashboardConversations else sorted,
                            isDashboardConversationsLoading = false,
                        )
                    }
                }
                .onFailure { error ->
                    val fallback = cacheStore.loadConversations(userKey, "entrepreneur")
                    _uiState.update {
                        it.copy(
                            dashboardConversations = filterVisibleConversations(
                                userKey,
                                sortConversations(fallback ?: it.dashboardConversations),
                            ),
                            isDashboardConversationsLoading = false,
                            errorMessage = if (fallback == null) error.message else null,
                        )
                    }
                }
        }
    }

    private fun notifyForNewDashboardOrders(previousOrders: List<Order>, currentOrders: List<Order>) {
        val previousKeys = previousOrders.map(::managementKey).toSet()
        // Only keys missing from the previous list notify. Orders sharing a new key each notify.
        val newOrders = currentOrders.filter { managementKey(it) !in previousKeys }
        newOrders.forEach { order ->
            val booking = isBooking(order)
            val title = if (booking) "Nieuwe boeking" else "Nieuwe bestelling"
            val body = if (booking) {
                "${buyerDisplayName(order)} heeft een boeking geplaatst."
            } else {
                "${buyerDisplayName(order)} heeft een bestelling geplaatst."
            }
            NotificationHelper.showOrderNotification(
                getApplication(),
                title = title,
                body = body,
                orderId = managementKey(order),
                businessId = notificationBusinessId(order),
                role = "seller",
            )
        }
    }

    /**
     * Tries the business object, then the order's own id, then the first non-blank item id. Blank
     * ids are skipped, and the result is null if none is found.
     */
    private fun notificationBusinessId(order: Order): String? {
        return order.business?.let(::revenueBusinessId)
            ?: order.businessId?.takeIf { it.isNotBlank() }
            ?: order.items.orEmpty().firstNotNullOfOrNull { it.businessId?.takeIf(String::isNotBlank) }
    }

}
