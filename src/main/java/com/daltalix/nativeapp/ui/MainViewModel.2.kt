package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.FeaturedEntrepreneursRepository
import com.daltalix.nativeapp.data.NetworkMonitor
import com.daltalix.nativeapp.data.OfflineCacheStore
import com.daltalix.nativeapp.data.SessionStore
import com.daltalix.nativeapp.data.ThemePreferenceStore
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.onboarding.consent.ConsentRepository
import com.daltalix.nativeapp.onboarding.consent.ConsentStorage
import com.daltalix.nativeapp.shop.ShopRepository
import com.daltalix.nativeapp.ui.theme.DaltalixThemes
import com.daltalix.nativeapp.util.PushTokenRegistrar
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = DaltalixRepository()
    private val shopRepository = ShopRepository()
    private val featuredEntrepreneursRepository = FeaturedEntrepreneursRepository(ApiClient.api)
    private val sessionStore = SessionStore(application)
    private val themePreferenceStore = ThemePreferenceStore(application)
    private val cacheStore = OfflineCacheStore(application)
    private val consentRepository = ConsentRepository(ConsentStorage(application), ApiClient.api)
    private val networkMonitor = NetworkMonitor(application)
    private var shopItemsJob: Job? = null
    private var shopSearchJob: Job? = null
    private var contextShopItemsJob: Job? = null
    private var discoverItemsJob: Job? = null
    /**
     * Zero means no refresh has happened yet.
     */
    private var lastShopItemsRefreshMillis: Long = 0L
    private var lastContextShopItemsRefreshMillis: Long = 0L
    /**
     * Keyed per conversation, shop item or business so each refreshes independently.
     */
    private val lastMessagesRefreshMillis = mutableMapOf<String, Long>()
    private val lastShopItemDetailRefreshMillis = mutableMapOf<String, Long>()
    private val lastBusinessDetailRefreshMillis = mutableMapOf<String, Long>()
    private var lastCustomerOrdersRefreshMillis: Long = 0L
    private var lastCustomerConversationsRefreshMillis: Long = 0L
    private var lastDashboardOrdersRefreshMillis: Long = 0L
    private var lastDashboardConversationsRefreshMillis: Long = 0L
    private var lastBusinessesRefreshMillis: Long = 0L
    private var featuredEntrepreneursRefreshJob: Job? = null
    private var offlineReconnectJob: Job? = null

    private val _uiState = MutableStateFlow(
        MainUiState(activeThemeSlug = DaltalixThemes.bySlug(themePreferenceStore.loadThemeSlug(DaltalixThemes.default.slug)).slug),
    )
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    init {
        // Expired entries are purged before any cached user data is read, so stale data is never
        // shown.
        cacheStore.purgeExpired()
        val initialOnline = networkMonitor.isCurrentlyOnline()
        _uiState.update { it.copy(isOnline = initialOnline) }
        val storedSession = sessionStore.load()
        if (storedSession != null) {
            // The token is set before push registration and consent sync so their calls carry it.
            ApiClient.setAuthToken(storedSession.token)
            _uiState.update { it.copy(token = storedSession.token, currentUser = storedSession.user) }
            loadCachedUserData(storedSession.user.cacheKey())
            PushTokenRegistrar.refreshAndRegister(application)
            syncPendingConsent()
        }
        observeNetwork()
        observeConsentPreferences()
        // When offline at start, the refresh waits for reconnect handling instead.
        if (initialOnline) refreshDashboard()
    }

    private fun observeConsentPreferences() {
        viewModelScope.launch {
            consentRepository.preferences.collect { preferences ->
                ApiClient.setConsentPreferences(preferences)
            }
        }
    }

    private fun observeNetwork() {
        viewModelScope.launch {
            // Starts false, so a first online emission asks for a refresh;
            // handleConnectivityChange still skips it when init already marked the state online.
            var wasOnline = false
            networkMonitor.isOnline().collect { online ->
                val previous = wasOnline
                wasOnline = online
                handleConnectivityChange(
                    online = online,
                    refreshAfterReconnect = !previous && online,
                )
            }
        }
    }

    private fun handleConnectivityChange(online: Boolean, refreshAfterReconnect: Boolean) {
        // Read before the update, so reconnect work runs only when the stored state flips from
        // offline to online, not on every online signal.
        val wasOnline = _uiState.value.isOnline
        _uiState.update { it.copy(isOnline = online) }

        if (!online) {
            startOfflineReconnectPolling()
            return
        }

        offlineReconnectJob?.cancel()
        offlineReconnectJob = null
        if (!wasOnline) {
            syncPendingMessages()
            _uiState.value.selectedConversation?.let {
                loadMessages(it.conversationUid, forceRefresh = true)
            }
            // Only flow-driven reconnects and polling refresh here; probeConnectivityForRefresh
            // passes no such flag and leaves the refresh to its caller.
            if (refreshAfterReconnect) {
                refreshDashboard(probeConnectivity = false)
            }
        }
    }

    // Checks every 5 seconds whether the device is back online while the state still says offline.
    private fun startOfflineReconnectPolling() {
        // Only one polling loop runs at a time; repeated offline signals reuse the active job.
        if (offlineReconnectJob?.isActive == true) return
        offlineReconnectJob = viewModelScope.launch {
            // The loop also ends once any other path has marked the state online, so polling never
            // outlives an offline state.
            while (!_uiState.value.isOnline) {
                delay(5_000)
                if (networkMonitor.isCurrentlyOnline()) {
                    // Cleared before the call so the cancel in handleConnectivityChange does not
                    // cancel this running coroutine.
                    offlineReconnectJob = null
                    handleConnectivityChange(online = true, refreshAfterReconnect = true)
                    return@launch
                }
            }
            offlineReconnectJob = null
        }
    }

    /**
     * Returns false when offline, after starting reconnect polling; on an offline-to-online flip
     * it also flushes pending messages and reloads the open conversation.
     */
    private fun probeConnectivityForRefresh(): Boolean {
        val currentlyOnline = networkMonitor.isCurrentlyOnline()
        val wasOnline = _uiState.value.isOnline

        _uiState.update { it.copy(isOnline = currentlyOnline) }

        if (!currentlyOnline) {
            startOfflineReconnectPolling()
            return false
        }

        offlineReconnectJob?.cancel()
        offlineReconnectJob = null

        if (!wasOnline) {
            syncPendingMessages()
            _uiState.value.selectedConversation?.let {
                loadMessages(it.conversationUid, forceRefresh = true)
            }
        }

        return true
    }

    private fun loadCachedUserData(userKey: String) {
        val cachedOrders = cacheStore.loadOrders(userKey, CUSTOMER_ROLE)
        val cachedDashboardOrders = cacheStore.loadOrders(userKey, SELLER_ROLE)
        val cachedConversations = cacheStore.loadConversations(userKey, CUSTOMER_ROLE)
        val cachedDashboardConversations = cacheStore.loadConversations(userKey, ENTREPRENEUR_ROLE)
        val cachedLikedItems = cacheStore.likedItems(userKey)
        _uiState.update { state ->
            val visibleCachedConversations = filterVisibleConversations(userKey, cachedConversations ?: state.conversations)
            val visibleDashboardConversations = filterVisibleConversations(
                userKey,
                cachedDashboardConversations ?: state.dashboardConversations,
            )
            state.copy(
                orders = cachedOrders ?: state.orders,
                dashboardOrders = cachedDashboardOrders ?: state.dashboardOrders,
                conversations = visibleCachedConversations,
                dashboardConversations = visibleDashboardConversations,
                pendingMessageCount = cacheStore.pendingMessages(userKey).size,
                // Only blocked or muted conversations are kept as preferences.
                conversationPreferences = cacheStore.chatPreferences(userKey).filter { it.blocked || it.muted },
            ).withAccountLikedItems(cachedLikedItems)
        }
    }

    private companion object {
        const val ACCOUNT_TARGET_INVOICES = "invoices"
        const val DASHBOARD_TARGET_INCOMING = "incoming"
        const val CUSTOMER_ROLE = "customer"
        const val SELLER_ROLE = "seller"
        const val ENTREPRENEUR_ROLE = "entrepreneur"
        const val PENDING_MESSAGE_PREFIX = "pending_"
        /**
         * 7,200 seconds is two hours.
         */
        const val DEFAULT_FEATURED_REFRESH_SECONDS = 7_200L
        /**
         * 120,000 ms is two minutes.
         */
        const val BACKGROUND_REFRESH_INTERVAL_MILLIS = 120_000L
    }
}
