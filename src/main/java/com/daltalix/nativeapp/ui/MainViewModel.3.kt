package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.OfflineCacheStore
import com.daltalix.nativeapp.data.SessionStore
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.Session
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.shop.ShopRepository
import com.daltalix.nativeapp.util.BackgroundNotificationScheduler
import com.daltalix.nativeapp.util.PushTokenRegistrar
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = DaltalixRepository()
    private val shopRepository = ShopRepository()
    private val sessionStore = SessionStore(application)
    private val cacheStore = OfflineCacheStore()
    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    fun setActiveTab(tab: MainTab) {
        val state = _uiState.value
        // The dashboard needs a signed-in user; otherwise fall back to the account tab.
        if (tab == MainTab.Dashboard && state.authToken.isNullOrBlank()) {
            _uiState.update { it.copy(activeTab = MainTab.Account, statusMessage = "Log eerst in om je ondernemersdashboard te openen.") }
            return
        }
        _uiState.update {
            it.copy(
                activeTab = tab,
                searchResults = emptyList(),
                selectedBusiness = null,
                selectedShopItem = null,
                selectedConversation = null
            )
        }
        // These checks read uiState after the update above, so they see the new tab with the
        // cleared selection.
        if (tab == MainTab.Account && uiState.value.authToken != null) {
            loadOrders()
        }
        if (tab == MainTab.Discover && uiState.value.discoverItems.isEmpty()) {
            loadDiscoverItems(true)
        }
        // Only a non-null token reaches this point, because a null or blank token for the
        // dashboard returned early above.
        if (tab == MainTab.Dashboard && uiState.value.authToken != null) {
            loadOrders()
            loadDashboardOrders()
            loadContextShopItemsForManagedBusinesses()
        }
        if (tab == MainTab.Messages && uiState.value.authToken != null) {
            loadCustomerConversations()
        }
        if (tab == MainTab.Dashboard && uiState.value.authToken != null) {
            loadDashboardConversations()
        }
    }

    /**
     * Any one of the three signals grants business access.
     */
    private fun MainUiState.hasBusinessAccess(): Boolean {
        return user?.hasBusiness == true ||
            ownedShopItemKeys.isNotEmpty() ||
            dashboardOrders.isNotEmpty()
    }

    fun refreshDashboard(probeConnectivity: Boolean = true) {
        viewModelScope.launch {
            _uiState.update { it.copy(isDashboardLoading = true) }
            // With probing off, the last known online flag decides between the network and the
            // cache.
            val online = if (probeConnectivity) probeConnectivityForRefresh() else uiState.value.isOnline
            if (!online) {
                // Offline with no user or no cache key loads nothing and only shows the offline
                // message.
                uiState.value.user?.let { cachedUser -> cachedUser.cacheKey()?.let { loadCachedUserData(it) } }
                _uiState.update {
                    it.copy(
                        isDashboardLoading = false,
                        statusMessage = "Je bent offline. We tonen opgeslagen gegevens."
                    )
                }
                return@launch
            }
            // The signed-in loaders return null when they skip their work, and only real jobs are
            // collected.
            val jobs = buildList {
                add(loadFeaturedEntrepreneurs())
                add(loadBusinesses(forceRefresh = true))
                add(loadShopItems(true))
                add(loadContextShopPreview(forceRefresh = true))
                if (uiState.value.authToken != null) {
                    loadLikedItems(forceRefresh = true)?.let(::add)
                    loadContextShopItemsForManagedBusinesses(forceRefresh = true)?.let(::add)
                    loadOrders(forceRefresh = true)?.let(::add)
                    loadDashboardOrders(forceRefresh = true)?.let(::add)
                    loadCustomerConversations(forceRefresh = true)?.let(::add)
                    loadDashboardConversations(forceRefresh = true)?.let(::add)
                }
            }
            // isDashboardLoading is cleared only after every collected load has finished.
            jobs.joinAll()
            _uiState.update { it.copy(isDashboardLoading = false) }
        }
    }

    private fun loadLikedItems(forceRefresh: Boolean = false): Job? {
        // Without a user cache key there is nowhere to cache results, so no load starts and null
        // is returned.
        val key = uiState.value.user?.cacheKey() ?: return null
        // Without forceRefresh, a non-empty list is kept, and an empty list is always refetched.
        if (!forceRefresh && uiState.value.likedItems.isNotEmpty()) return null
        return viewModelScope.launch {
            shopRepository.likedItems()
                .onSuccess { items ->
                    val display = cacheStore.setLikedItems(
                        key,
                        items.map { it.copy(isLiked = true) }
                    )
                    _uiState.update { it.withAccountLikedItems(display) }
                }
                .onFailure {
                    // On failure the last cached liked items for this user are shown instead.
                    val display = cacheStore.likedItems(key)
                    _uiState.update { it.withAccountLikedItems(display) }
                }
        }
    }

    fun openAuthDialog(registerMode: Boolean) {
        _uiState.update { it.copy(authDialogOpen = true, isRegisterMode = registerMode) }
    }

    fun closeAuthDialog() {
        _uiState.update { it.copy(authDialogOpen = false) }
    }

    fun toggleAuthMode() {
        _uiState.update { it.copy(isRegisterMode = !it.isRegisterMode) }
    }

    fun login(email: String, password: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isAuthLoading = true, errorMessage = null) }
            repository.login(email, password)
                .onSuccess { response ->
                    val session = Session(token = response.token.orEmpty(), user = response.user!!)
                    // The token goes to ApiClient before any load below runs, so those requests
                    // are sent as the signed-in user.
                    ApiClient.setAuthToken(session.token)
                    sessionStore.save(session)
                    BackgroundNotificationScheduler.schedule(getApplication())
                    PushTokenRegistrar.refreshAndRegister(getApplication())
                    _uiState.update {
                        it.copy(
                            user = session.user,
                            authToken = session.token,
                            authDialogOpen = false,
                            isAuthLoading = false,
                            statusMessage = "Welkom terug ${session.user.fullName.orEmpty()}".trim()
                        )
                    }
                    // Cached data for this user is loaded first so something shows while the
                    // forced network loads below run; none of them are awaited here.
                    val cacheUserKey = session.user.cacheKey()
                    loadCachedUserData(cacheUserKey)
                    loadLikedItems(forceRefresh = true)
                    loadContextShopItemsForManagedBusinesses(forceRefresh = true)
                    loadOrders(forceRefresh = true)
                    loadDashboardOrders(forceRefresh = true)
                    loadCustomerConversations(forceRefresh = true)
                    loadDashboardConversations(forceRefresh = true)
                    syncPendingConsent()
                    syncPendingMessages()
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isAuthLoading = false, errorMessage = error.message) }
                }
        }
    }
}
