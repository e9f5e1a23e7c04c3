package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.OfflineCacheStore
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.util.NotificationHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = DaltalixRepository()
    /**
     * Must be assigned before either load function runs; otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cacheStore: OfflineCacheStore

    /**
     * Stays 0 until the first successful fetch, and is only advanced on success, so failed or
     * offline attempts are not throttled.
     */
    private var lastDashboardOrdersRefreshMillis = 0L
    private var lastCustomerConversationsRefreshMillis = 0L
    private val _uiState = MutableStateFlow(MainUiState())

    val uiState: StateFlow<MainUiState> = _uiState

    // Loads the seller's dashboard orders, from the cache when offline or from the repository otherwise.
    private fun loadDashboardOrders(forceRefresh: Boolean = false): Job? {
        if (_uiState.value.authToken == null) return null
        val currentUser = _uiState.value.user ?: return null
        val userKey = cacheKey(currentUser) ?: return null
        val cachedOrders = cacheStore.loadOrders(userKey, "seller")
        // Cache only seeds an empty list, so stored data never overwrites newer in-memory orders.
        if (cachedOrders != null && _uiState.value.dashboardOrders.isEmpty()) {
            _uiState.update { it.copy(dashboardOrders = cachedOrders) }
        }
        // Cache seeding above still happens when the network refresh is throttled.
        if (!forceRefresh && !shouldRefresh(lastDashboardOrdersRefreshMillis)) return null
        // Captured before launching, so the comparison uses what was shown before this refresh.
        val previousOrders = _uiState.value.dashboardOrders.ifEmpty { cachedOrders.orEmpty() }
        // Without a cache or shown orders, the first fetch would look like all-new orders; this
        // suppresses notifications in that case.
        val hasKnownPreviousOrders = cachedOrders != null || previousOrders.isNotEmpty()

        return viewModelScope.launch {
            // Only show the loading indicator when there is nothing to display yet
            _uiState.update { state -> state.copy(isDashboardOrdersLoading = state.dashboardOrders.isEmpty()) }
            // Returning here leaves the refresh timestamp unchanged, so the next call online
            // fetches again.
            if (!uiState.value.isOnline) {
                _uiState.update { state ->
                    state.copy(
                        dashboardOrders = cachedOrders ?: cacheStore.loadOrders(userKey, "seller") ?: state.dashboardOrders,
                        isDashboardOrdersLoading = false
                    )
                }
                return@launch
            }
            repository.getOrders("seller")
                .onSuccess { orders ->
                    lastDashboardOrdersRefreshMillis = nowMillis()
                    if (hasKnownPreviousOrders) {
                        notifyForNewDashboardOrders(previousOrders, orders)
                    }
                    // The raw fetched list is cached before the state is updated.
                    cacheStore.saveOrders(userKey, "seller", orders)
                    _uiState.update { state ->
                        state.copy(
                            dashboardOrders = if (orders == state.dashboardOrders) state.dashboardOrders else orders,
                            isDashboardOrdersLoading = false
                        )
                    }
                    loadContextShopItemsForManagedBusinesses()
                }
                .onFailure { error ->
                    val fallbackOrders = cacheStore.loadOrders(userKey, "seller")
                    // The error is shown only when no cached orders exist to fall back on.
                    _uiState.update { state ->
                        state.copy(
                            dashboardOrders = fallbackOrders ?: state.dashboardOrders,
                            isDashboardOrdersLoading = false,
                            errorMessage = error.message.takeIf { fallbackOrders == null }
                        )
                    }
                }
        }
    }

    // Loads the customer's conversations, from the cache when offline or from the repository otherwise.
    private fun loadCustomerConversations(forceRefresh: Boolean = false): Job? {
        if (_uiState.value.authToken == null) return null
        val currentUser = _uiState.value.user ?: return null
        val userKey = cacheKey(currentUser) ?: return null
        val cachedRawConversations = cacheStore.loadConversations(userKey, "customer")
        // Cached conversations are stored unsorted and unfiltered, so sorting and visibility
        // filtering are applied on every read.
        val cachedConversations = cachedRawConversations
            ?.let { sortConversations(it).let { sorted -> filterVisibleConversations(userKey, sorted) } }
        if (cachedConversations != null && _uiState.value.conversations.isEmpty()) {
            _uiState.update { it.copy(conversations = cachedConversations) }
        }
        if (!forceRefresh && !shouldRefresh(lastCustomerConversationsRefreshMillis)) return null
        val previousConversations = _uiState.value.conversations
        // The newest known timestamp limits the fetch to changes since then, so results must be
        // merged, not replaced.
        val since = latestConversationTimestamp(previousConversations.ifEmpty { cachedRawConversations.orEmpty() })

        return viewModelScope.launch {
            // Only show the loading indicator when there is nothing to display yet
            _uiState.update { state -> state.copy(isConversationsLoading = state.conversations.isEmpty()) }
            if (!uiState.value.isOnline) {
                _uiState.update { state ->
                    val offlineConversations = cacheStore.loadConversations(userKey, "customer") ?: cachedConversations ?: state.conversations
                    state.copy(
                        conversations = filterVisibleConversations(userKey, sortConversations(offlineConversations)),
                        isConversationsLoading = false
                    )
                }
                return@launch
            }
            repository.getConversations("customer", since)
                .onSuccess { freshConversations ->
                    lastCustomerConversationsRefreshMillis = nowMillis()
                    val baseConversations = previousConversations.ifEmpty { cachedRawConversations.orEmpty() }
                    val mergedConversations = mergeConversations(baseConversations, freshConversations)
                    val enrichedConversations = mergedConversations.map { enrichConversation(it) }
                    // The merged list is saved before filtering, so hidden conversations remain in
                    // the cache.
                    cacheStore.saveConversations(userKey, "customer", enrichedConversations)
                    val nextConversations = enrichedConversations
                        .let { sortConversations(it) }
                        .let { filterVisibleConversations(userKey, it) }
                    nextConversations.forEach { conversation ->
                        val oldUnread = previousConversations.firstOrNull { it.conversationUid == conversation.conversationUid }?.unreadCount ?: 0
                        // Either the conversation's own flag or the locally stored mute suppresses
                        // the notification.
                        if (conversation.unreadCount > oldUnread && !conversation.isMuted && !cacheStore.isConversationMuted(userKey, conversation.conversationUid)) {
                            NotificationHelper.showMessageNotification(
                                getApplication<Application>(),
                                conversation.businessName ?: "Nieuw bericht",
                                "Je hebt een nieuw bericht ontvangen.",
                                conversation.conversationUid,
                                "customer"
                            )
                        }
                    }
                    // Keeps the existing list instance when contents are equal.
                    _uiState.update { state ->
                        state.copy(
                            conversations = if (nextConversations == state.conversations) state.conversations else nextConversations,
                            isConversationsLoading = false
                        )
                    }
                }
                .onFailure { error ->
                    val fallbackConversations = cacheStore.loadConversations(userKey, "customer")
                    _uiState.update { state ->
                        state.copy(
                            conversations = filterVisibleConversations(userKey, sortConversations(fallbackConversations ?: state.conversations)),
                            isConversationsLoading = false,
                            errorMessage = error.message.takeIf { fallbackConversations == null }
                        )
                    }
                }
        }
    }

}
