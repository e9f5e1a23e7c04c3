/*
 * Drives the main screen: MainViewModel owns one MutableStateFlow<MainUiState>, and the top-level
 * helpers keep the copies of shop items, businesses and conversations held in it consistent.
 * Public methods check input, set a busy flag, launch a coroutine that calls DaltalixRepository or
 * ShopRepository, and fold the Result back in with _uiState.update. Orders, conversations,
 * messages and likes are first filled from OfflineCacheStore under AuthUser.cacheKey(), then
 * fetched at most once per 120 seconds unless forced. The isOnline flag gates fetches; going
 * offline starts a five-second poll, and reconnecting sends queued chat messages. Account loads
 * return early until authToken and user are set.
 */
package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.billing.SubscriptionState
import com.daltalix.nativeapp.billing.toSubscriptionState
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.FeaturedEntrepreneursRepository
import com.daltalix.nativeapp.data.NetworkMonitor
import com.daltalix.nativeapp.data.OfflineCacheStore
import com.daltalix.nativeapp.data.PendingChatMessage
import com.daltalix.nativeapp.data.SessionStore
import com.daltalix.nativeapp.data.ThemePreferenceStore
import com.daltalix.nativeapp.data.model.AuthUser
import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.data.model.CartItem
import com.daltalix.nativeapp.data.model.ChatMessage
import com.daltalix.nativeapp.data.model.CheckoutItemRequest
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.model.Session
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.data.model.SupportContactRequest
import com.daltalix.nativeapp.data.model.SupportMessageRequest
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.onboarding.consent.ConsentPreferences
import com.daltalix.nativeapp.onboarding.consent.ConsentRepository
import com.daltalix.nativeapp.onboarding.consent.ConsentStorage
import com.daltalix.nativeapp.plans.BillingPeriod
import com.daltalix.nativeapp.plans.PlanPricing
import com.daltalix.nativeapp.plans.PlanUiModel
import com.daltalix.nativeapp.shop.ShopItemType
import com.daltalix.nativeapp.shop.ShopRepository
import com.daltalix.nativeapp.ui.theme.DaltalixThemes
import com.daltalix.nativeapp.util.BackgroundNotificationScheduler
import com.daltalix.nativeapp.util.NotificationHelper
import com.daltalix.nativeapp.util.PushTokenRegistrar
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

/**
 * Each call to setSearchQuery cancels the previous delayed load, so only a query left unchanged
 * for 350 ms reaches loadShopItems; typing three letters 100 ms apart gives a single load, 350 ms
 * after the last letter.
 */
private const val SHOP_SEARCH_DEBOUNCE_MILLIS = 350L

/**
 * Shop paging: the first page asks for 20 items and each load-more for 10, while
 * trimShopItemsWindow drops 10 from the front once the list holds more than 40. For example, after
 * 20 + 10 + 10 + 10 = 50 items a trim leaves 40, and a second trim at 40 changes nothing.
 */
private const val SHOP_INITIAL_PAGE_SIZE = 20

private const val SHOP_LOAD_MORE_PAGE_SIZE = 10

private const val SHOP_MAX_WINDOW_ITEMS = 40

private const val SHOP_TRIM_BATCH_SIZE = 10

/**
 * Discover paging works the same way: 15 items first, 5 per preload, and a trim of 5 once more
 * than 25 are held. The trim also moves discoverCurrentIndex back by 5, floored at 0, so for an
 * index of 5 or more the same card stays current: 30 items at index 12 become 25 items at index 7,
 * while an index below 5 becomes 0.
 */
private const val DISCOVER_INITIAL_PAGE_SIZE = 15

private const val DISCOVER_PRELOAD_PAGE_SIZE = 5

private const val DISCOVER_MAX_WINDOW_ITEMS = 25

private const val DISCOVER_TRIM_BATCH_SIZE = 5

/**
 * Puts updatedItem in place of every copy of the same item in the shop, context, discover and
 * liked lists, the open detail and the cart, where a cart line keeps its quantity; an item found
 * nowhere is not added. Two items match on equal managementKey(), on equal id, or on equal
 * productUid only when it is non-blank. Without that guard, every item with an empty productUid,
 * such as the placeholder built by openSharedItem, would match all the others whose productUid is
 * empty.
 */
private fun MainUiState.withUpdatedShopItem(updatedItem: ShopItem): MainUiState {
    fun ShopItem.matchesUpdatedItem(): Boolean {
        return this.managementKey() == updatedItem.managementKey() ||
            id == updatedItem.id ||
            productUid.isNotBlank() && productUid == updatedItem.productUid
    }

    return copy(
        shopItems = shopItems.map { current -> if (current.matchesUpdatedItem()) updatedItem else current },
        contextShopItems = contextShopItems.map { current -> if (current.matchesUpdatedItem()) updatedItem else current },
        discoverItems = discoverItems.map { current -> if (current.matchesUpdatedItem()) updatedItem else current },
        likedItems = likedItems.map { current -> if (current.matchesUpdatedItem()) updatedItem else current },
        selectedItem = selectedItem?.let { current -> if (current.matchesUpdatedItem()) updatedItem else current },
        cartItems = cartItems.map { cartItem ->
            if (cartItem.shopItem.matchesUpdatedItem()) cartItem.copy(shopItem = updatedItem) else cartItem
        }
    )
}

/**
 * Treats accountLikedItems as the full set of the account's likes. Every item in the other lists
 * is marked liked exactly when its managementKey() is in the set, and then takes the liked copy's
 * likesCount; otherwise it keeps its own count. likedItems is replaced by the set with isLiked
 * forced true. An empty list, as passed on logout, unmarks everything. If two liked items share a
 * key, associateBy keeps the later one.
 */
private fun MainUiState.withAccountLikedItems(accountLikedItems: List<ShopItem>): MainUiState {
    val likedByKey = accountLikedItems.associateBy { it.managementKey() }

    fun ShopItem.withAccountLikeState(): ShopItem {
        val like = likedByKey[managementKey()]
        return copy(
            isLiked = like != null,
            likesCount = like?.likesCount ?: likesCount
        )
    }

    return copy(
        shopItems = shopItems.map { item -> item.withAccountLikeState() },
        contextShopItems = contextShopItems.map { item -> item.withAccountLikeState() },
        discoverItems = discoverItems.map { item -> item.withAccountLikeState() },
        selectedItem = selectedItem?.withAccountLikeState(),
        likedItems = accountLikedItems.map { item -> item.copy(isLiked = true) },
        cartItems = cartItems.map { cartItem -> cartItem.copy(shopItem = cartItem.shopItem.withAccountLikeState()) }
    )
}

/**
 * Precedence is userUid, then id, then email. Email is returned even if blank, so the key is never
 * null.
 */
fun AuthUser.cacheKey(): String {
    return userUid.takeIf { it.isNotBlank() }
        ?: id.takeIf { it.isNotBlank() }
        ?: email
}

/**
 * True when the item's businessId equals any of the ids ignoring case, or its nested business
 * matches one by id or businessUid. An empty set gives false, and a null businessId only matches
 * through the nested business.
 */
private fun ShopItem.belongsToAnyBusinessId(businessIds: Set<String>): Boolean {
    return businessIds.any { businessId ->
        this.businessId.equals(businessId, ignoreCase = true) ||
            business?.matchesBusinessId(businessId) == true
    }
}

/**
 * The id sent with management calls: the numeric id, which ShopRepository.businessItems needs,
 * else businessUid. A blank value gives null.
 */
fun Business.primaryManagementId(): String? =
    id.takeIf { it.isNotBlank() } ?: businessUid?.takeIf { it.isNotBlank() }

// Either id form matches, ignoring case.
fun Business.matchesBusinessId(businessId: String): Boolean =
    id.equals(businessId, ignoreCase = true) || businessUid?.equals(businessId, ignoreCase = true) == true

/**
 * The business id carried by order notifications: businessUid, else id, as the background job and
 * the push messages send it.
 */
fun Business.revenueBusinessId(): String? =
    businessUid?.takeIf { it.isNotBlank() } ?: id.takeIf { it.isNotBlank() }

/**
 * The signed-in user's own businesses, primary first. A copy in the loaded business list replaces
 * the login copy, so subscription updates applied to that list show here too. A business created
 * after sign-in is only in the loaded list, under the user's uid.
 */
fun MainUiState.managedBusinesses(): List<Business> {
    // The primary business comes first, and distinctBy keeps the first of duplicate ids, so a
    // primary that is also listed in businesses appears once.
    val owned = (listOfNotNull(user?.primaryBusiness) + user?.businesses.orEmpty()).distinctBy { it.id }
    // A loaded business counts as created after sign-in when its userUid is non-null, equals the
    // user's, and matches none of the owned ones. This depends on loadBusinesses having filled
    // businesses; before that, nothing is added here.
    val created = businesses.filter { loaded -> loaded.userUid != null && loaded.userUid == user?.userUid && owned.none { it.matchesBusinessId(loaded.id) } }
    // Example: primary A (id "1"), businesses [A, B (id "2")], and loaded businesses holding A'
    // (id "1", new plan) and C (id "3", same userUid) give [A', B, C]. B stays the login copy
    // because no loaded business matches it.
    return owned.map { own -> businesses.firstOrNull { it.matchesBusinessId(own.id) } ?: own } + created
}

/**
 * The business picked in the dashboard; without a pick, the only managed business if there is
 * exactly one.
 */
fun MainUiState.activeManagedBusiness(): Business? {
    // A picked id that matches no managed business also falls back to singleOrNull. With two or
    // more businesses and no valid pick the result is null; createShopItem refuses that case and
    // selectBusinessPlan treats it as having no business.
    val managed = managedBusinesses()
    return activeManagedBusinessId?.let { id -> managed.firstOrNull { it.matchesBusinessId(id) } }
        ?: managed.singleOrNull()
}

// An owned key, the user's own uid or one of the user's businesses marks the item as the user's.
fun ShopItem.isSoldBy(user: AuthUser?, ownedKeys: Set<String>): Boolean {
    // The ownedKeys check runs first, so items loaded with markAsOwned count as the user's even
    // when user is null. Otherwise the item is the user's when its userUid equals the user's, or
    // when it belongs to one of the user's businesses by id or businessUid.
    if (managementKey() in ownedKeys) return true
    if (user == null) return false
    val userBusinessIds = (listOfNotNull(user.primaryBusiness) + user.businesses)
        .flatMap { listOfNotNull(it.id, it.businessUid) }
        .toSet()
    return userUid == user.userUid || belongsToAnyBusinessId(userBusinessIds)
}

// No business means no restriction.
fun ShopItem.belongsToBusiness(business: Business?): Boolean =
    business == null || belongsToAnyBusinessId(setOfNotNull(business.id, business.businessUid))

/**
 * A role of "entrepreneur" or "seller", in any case, is the seller side; a null or any other role
 * is treated as the customer side.
 */
private fun Conversation.isEntrepreneurView(): Boolean =
    role.equals("entrepreneur", ignoreCase = true) || role.equals("seller", ignoreCase = true)

/**
 * Entrepreneurs see the customer, customers see the business, as in the background notifications.
 */
fun Conversation.displayTitle(): String =
    if (isEntrepreneurView()) customerName ?: customerEmail ?: businessName ?: "Klant" else businessName ?: customerName ?: "Onderneming"

/**
 * There is no cross-fallback: a seller view without customerPhoto gives null even when a
 * businessPhoto exists.
 */
fun Conversation.displayAvatarUrl(): String? = if (isEntrepreneurView()) customerPhoto else businessPhoto

/**
 * Holds MainUiState for the main screen; sign-up stores the session, then starts notification
 * scheduling and data loading.
 *
 * Extends AndroidViewModel, so it holds the Application rather than an Activity and survives
 * configuration changes. Its nested Actions is a data class of function values, so two instances
 * are equal only when they hold the same function objects, and rebuilding it with fresh lambdas
 * gives an unequal instance. Many callbacks take several bare String parameters, so only argument
 * order tells them apart, and swapping two of them still compiles. onCreateShopItem requires a
 * non-null MultipartBody.Part, while onUpdateShopItem and onSendMessage accept null for it.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Repositories and stores are built here with the Application, one set per ViewModel.
     * ApiClient is reached statically, so the auth token and consent preferences set on it below
     * apply to every request made through it, not only to this class.
     */
    private val repository = DaltalixRepository()
    private val shopRepository = ShopRepository()
    private val featuredEntrepreneursRepository = FeaturedEntrepreneursRepository(ApiClient.api)
    private val sessionStore = SessionStore(application)
    private val themePreferenceStore = ThemePreferenceStore(application)
    private val cacheStore = OfflineCacheStore(application)
    private val consentRepository = ConsentRepository(ConsentStorage(application), ApiClient.api)
    private val networkMonitor = NetworkMonitor(application)
    /**
     * Each loader cancels its previous job before launching, so only the latest job of each kind
     * is kept. An earlier job that is still suspended is cancelled rather than left to write its
     * result over a newer one.
     */
    private var shopItemsJob: Job? = null
    private var shopSearchJob: Job? = null
    private var contextShopItemsJob: Job? = null
    private var discoverItemsJob: Job? = null
    private var lastShopItemsRefreshMillis: Long = 0L
    /**
     * One timestamp covers the context items of all businesses, so a fetch for one business
     * restarts the 120-second window for every other.
     */
    private var lastContextShopItemsRefreshMillis: Long = 0L
    /**
     * Keyed per conversation, shop item or business so each refreshes independently.
     * Last successful fetch time per conversation uid. Kept in memory only, so a new ViewModel
     * fetches again.
     */
    private val lastMessagesRefreshMillis = mutableMapOf<String, Long>()
    /**
     * The detail timestamps are keyed by shop item id and business id; openSharedItem removes an
     * id's entry to force its fetch.
     */
    private val lastShopItemDetailRefreshMillis = mutableMapOf<String, Long>()
    private val lastBusinessDetailRefreshMillis = mutableMapOf<String, Long>()
    /**
     * Last successful fetch per list, in epoch millis. Zero means never, so shouldRefresh lets the
     * first call through. The value is set only on success, so a failed fetch is retried on the
     * next call rather than throttled.
     */
    private var lastCustomerOrdersRefreshMillis: Long = 0L
    private var lastCustomerConversationsRefreshMillis: Long = 0L
    private var lastDashboardOrdersRefreshMillis: Long = 0L
    private var lastDashboardConversationsRefreshMillis: Long = 0L
    private var lastBusinessesRefreshMillis: Long = 0L
    /**
     * The pending delayed reload of featured entrepreneurs, set by
     * scheduleFeaturedEntrepreneursRefresh after each load that completes.
     */
    private var featuredEntrepreneursRefreshJob: Job? = null
    /**
     * The five-second offline poll. Null or inactive means no poll is running;
     * startOfflineReconnectPolling relies on that to avoid starting a second loop.
     */
    private var offlineReconnectJob: Job? = null

    /**
     * The theme is read synchronously so the first emitted state already has it. Storing
     * bySlug(...).slug rather than the stored text keeps themeSlug to the slug of a theme that
     * DaltalixThemes returned.
     */
    private val _uiState = MutableStateFlow(
        MainUiState(themeSlug = DaltalixThemes.bySlug(themePreferenceStore.loadThemeSlug(DaltalixThemes.default.slug)).slug),
    )
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    /**
     * Expired cache entries are purged before anything is read from the cache. isOnline is set
     * before the session is restored, so the later steps see the real connectivity.
     */
    init {
        cacheStore.purgeExpired()
        val initialOnline = networkMonitor.isCurrentlyOnline()
        _uiState.update { it.copy(isOnline = initialOnline) }
        val storedSession = sessionStore.load()
        if (storedSession != null) {
            // The token goes on ApiClient before any load or push-token registration runs, so
            // those requests carry it; cached orders, conversations and likes show before the
            // network is asked.
            ApiClient.setAuthToken(storedSession.token)
            _uiState.update { it.copy(authToken = storedSession.token, user = storedSession.user) }
            loadCachedUserData(storedSession.user.cacheKey())
            PushTokenRegistrar.refreshAndRegister(application)
            syncPendingConsent()
        }
        // There is no double refresh at start. When initially online, the state already says
        // online, so the first online emission finds no offline-to-online change in
        // handleConnectivityChange and only refreshDashboard below runs. When initially offline,
        // the refresh comes from that first online emission instead.
        observeNetwork()
        observeConsentPreferences()
        if (initialOnline) refreshDashboard()
    }

    private fun observeConsentPreferences() {
        viewModelScope.launch {
            // ApiClient receives the value as emitted, null included, while the state stores a
            // default ConsentPreferences() in place of null.
            consentRepository.preferences.collect { preferences ->
                ApiClient.setConsentPreferences(preferences)
                _uiState.update { it.copy(consentPreferences = preferences ?: ConsentPreferences()) }
            }
        }
    }

    private fun observeNetwork() {
        viewModelScope.launch {
            // Starts false so the first online emission counts as a reconnect for
            // refreshAfterReconnect; whether anything reloads is still decided by
            // handleConnectivityChange against the state's isOnline.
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
        // Read before the update below, so it tells whether the state said offline until now. Only
        // that offline-to-online change syncs queued messages and reloads the open chat.
        val wasOnline = _uiState.value.isOnline
        _uiState.update { it.copy(isOnline = online) }

        if (!online) {
            startOfflineReconnectPolling()
            return
        }

        // Polling stops once online. refreshDashboard gets probeConnectivity = false because
        // connectivity was just set here from the caller's value.
        offlineReconnectJob?.cancel()
        offlineReconnectJob = null
        if (!wasOnline) {
            syncPendingMessages()
            _uiState.value.selectedConversation?.let {
                loadMessages(it.conversationUid, forceRefresh = true)
            }
            if (refreshAfterReconnect) {
                refreshDashboard(probeConnectivity = false)
            }
        }
    }

    // Checks every 5 seconds whether the device is back online while the state still says offline.
    private fun startOfflineReconnectPolling() {
        // The loop also ends when another path, such as observeNetwork, sets the state online, and
        // then only clears the job. offlineReconnectJob is set to null before
        // handleConnectivityChange runs, because its cancel of offlineReconnectJob would otherwise
        // target this running coroutine.
        if (offlineReconnectJob?.isActive == true) return
        offlineReconnectJob = viewModelScope.launch {
            while (!_uiState.value.isOnline) {
                delay(5_000)
                if (networkMonitor.isCurrentlyOnline()) {
                    offlineReconnectJob = null
                    handleConnectivityChange(online = true, refreshAfterReconnect = true)
                    return@launch
                }
            }
            offlineReconnectJob = null
        }
    }

    /**
     * Reads connectivity synchronously and writes it to isOnline for the refresh entry points.
     * Like handleConnectivityChange, it starts or stops polling and, on an offline-to-online
     * change, syncs queued messages and reloads the open chat. It does not call refreshDashboard,
     * which is one of its callers. Returns whether the device is online.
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

    /**
     * The cache is read before the update lambda, which MutableStateFlow.update may run more than
     * once, and a null cache entry keeps the list already in state. Conversations pass through
     * filterVisibleConversations so hidden and blocked ones stay out. Liked items go on last,
     * through withAccountLikedItems, so the like marks of every list match the cached set; an
     * empty cached set unmarks all items.
     */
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
                blockedAndMutedConversations = cacheStore.chatPreferences(userKey).filter { it.blocked || it.muted },
            ).withAccountLikedItems(cachedLikedItems)
        }
    }

    fun setActiveTab(tab: MainTab) {
        val state = _uiState.value
        // The dashboard needs a signed-in user; otherwise fall back to the account tab.
        if (tab == MainTab.Dashboard && state.authToken.isNullOrBlank()) {
            _uiState.update { it.copy(activeTab = MainTab.Account, message = "Log eerst in om je ondernemersdashboard te openen.") }
            return
        }
        // Switching tabs closes any open item, business or conversation detail.
        _uiState.update {
            it.copy(
                activeTab = tab,
                selectedBusiness = null,
                selectedItem = null,
                selectedConversation = null
            )
        }
        // The loads below use their default forceRefresh = false, so reopening a tab within 120
        // seconds of a fetch shows what is held without a new request. Discover is loaded, with a
        // fresh seed, only while its list is empty.
        if (tab == MainTab.Account && uiState.value.authToken != null) {
            loadOrders()
        }
        if (tab == MainTab.Discover && uiState.value.discoverItems.isEmpty()) {
            loadDiscoverItems(true)
        }
        // The dashboard tab loads customer and seller orders, the managed businesses' items and,
        // in the check further down, seller conversations; the Messages tab loads customer
        // conversations only.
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

    private fun MainUiState.hasBusinessAccess(): Boolean {
        return user?.hasBusiness == true ||
            ownedShopItemKeys.isNotEmpty() ||
            dashboardOrders.isNotEmpty()
    }

    /**
     * isRefreshing goes on before the probe, so the indicator shows even when the device turns out
     * to be offline. Offline, the cached account data is reapplied and the refresh ends with an
     * offline message. Online, the loads start together and their jobs are joined below. Account
     * loads are added only with a token, and a loader that returns null, such as likes without a
     * user, is left out.
     */
    fun refreshDashboard(probeConnectivity: Boolean = true) {
        viewModelScope.launch {
            _uiState.update { it.copy(isRefreshing = true) }
            val online = if (probeConnectivity) probeConnectivityForRefresh() else uiState.value.isOnline
            if (!online) {
                uiState.value.user?.let { cachedUser -> cachedUser.cacheKey()?.let { loadCachedUserData(it) } }
                _uiState.update {
                    it.copy(
                        isRefreshing = false,
                        message = "Je bent offline. We tonen opgeslagen gegevens."
                    )
                }
                return@launch
            }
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
            // isRefreshing is cleared only after every collected load has finished.
            jobs.joinAll()
            _uiState.update { it.copy(isRefreshing = false) }
        }
    }

    /**
     * Returns null and starts nothing when there is no user, or when likes are already held and
     * forceRefresh is false. On success the store's setLikedItems result, not the raw response,
     * becomes the shown set; on failure the cached set is shown. Both paths go through
     * withAccountLikedItems, so every list's like marks agree with that set.
     */
    private fun loadLikedItems(forceRefresh: Boolean = false): Job? {
        val key = uiState.value.user?.cacheKey() ?: return null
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
                    val display = cacheStore.likedItems(key)
                    _uiState.update { it.withAccountLikedItems(display) }
                }
        }
    }

    fun openAuthDialog(registerMode: Boolean) {
        _uiState.update { it.copy(showAuthDialog = true, isRegisterMode = registerMode) }
    }

    fun closeAuthDialog() {
        _uiState.update { it.copy(showAuthDialog = false) }
    }

    fun toggleAuthMode() {
        _uiState.update { it.copy(isRegisterMode = !it.isRegisterMode) }
    }

    /**
     * Sets isSubmittingAuth and clears any earlier error before the request; both outcomes reset
     * isSubmittingAuth. On success the token is set on ApiClient and the session saved before any
     * load starts, so every load below sends it. The greeting is trimmed, so a null fullName gives
     * "Welkom terug" without a trailing space.
     */
    fun login(email: String, password: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmittingAuth = true, error = null) }
            repository.login(email, password)
                .onSuccess { response ->
                    val session = Session(token = response.token.orEmpty(), user = response.user!!)
                    ApiClient.setAuthToken(session.token)
                    sessionStore.save(session)
                    BackgroundNotificationScheduler.schedule(getApplication())
                    PushTokenRegistrar.refreshAndRegister(getApplication())
                    _uiState.update {
                        it.copy(
                            user = session.user,
                            authToken = session.token,
                            showAuthDialog = false,
                            isSubmittingAuth = false,
                            message = "Welkom terug ${session.user.fullName.orEmpty()}".trim()
                        )
                    }
                    // Cached data is applied first so the screens fill at once. The forced loads
                    // then fetch everything again, and pending consent and queued chat messages
                    // are sent with the new token.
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
                    _uiState.update { it.copy(isSubmittingAuth = false, error = error.message) }
                }
        }
    }

    /**
     * Follows the same sequence as login, but success moves to the Home tab with an "Account
     * aangemaakt" message. address and district may be null and are passed on as given.
     */
    fun register(
        fullName: String,
        email: String,
        password: String,
        phone: String,
        address: String?,
        district: String?,
    ) {
        viewModelScope.launch {
            // Both the success and failure paths reset isSubmittingAuth.
            _uiState.update { it.copy(isSubmittingAuth = true, error = null) }
            repository.register(
                fullName = fullName,
                email = email,
                password = password,
                phone = phone,
                address = address,
                district = district,
            ).onSuccess { response ->
                val session = Session(
                    token = response.token.orEmpty(),
                    user = response.user!!,
                )
                ApiClient.setAuthToken(session.token)
                sessionStore.save(session)
                BackgroundNotificationScheduler.schedule(getApplication())
                PushTokenRegistrar.refreshAndRegister(getApplication())
                _uiState.update {
                    it.copy(
                        activeTab = MainTab.Home,
                        user = session.user,
                        authToken = session.token,
                        showAuthDialog = false,
                        isSubmittingAuth = false,
                        message = "Account aangemaakt",
                    )
                }
                loadCachedUserData(session.user.cacheKey())
                loadLikedItems(forceRefresh = true)
                loadContextShopItemsForManagedBusinesses(forceRefresh = true)
                loadOrders(forceRefresh = true)
                loadDashboardOrders(forceRefresh = true)
                loadCustomerConversations(forceRefresh = true)
                loadDashboardConversations(forceRefresh = true)
                syncPendingConsent()
                syncPendingMessages()
            }.onFailure { error ->
                _uiState.update { it.copy(isSubmittingAuth = false, error = error.message) }
            }
        }
    }


    /**
     * Finishes a sign-up whose session was obtained elsewhere. The user's hasBusiness is
     * overwritten with the given flag, and the session is stored and its token set on ApiClient
     * before any load. The chosen tier is normalized and parked in pendingBusinessPlanTier
     * together with its billing period.
     */
    fun completeSignup(
        session: Session,
        hasBusiness: Boolean,
        redirectType: String?,
        selectedPlanTier: String? = null,
        billingPeriod: String? = null,
        successMessage: String? = null,
    ) {
        val updatedUser = session.user.copy(
            hasBusiness = hasBusiness,
        )
        val normalizedSession = session.copy(user = updatedUser)
        ApiClient.setAuthToken(normalizedSession.token)
        sessionStore.save(normalizedSession)
        val normalizedPlanTier = selectedPlanTier?.let { PlanPricing.normalizeTier(it) }
        // A chosen plan or business onboarding continues on the dashboard.
        val initialTab = when {
            normalizedPlanTier != null || redirectType == "business_onboarding" -> MainTab.Dashboard
            redirectType == "home" -> MainTab.Home
            else -> MainTab.Account
        }
        // Example: hasBusiness false, a tier that normalizes to non-null, and redirectType "home"
        // open the Dashboard, because the plan check comes first, with the "pakketkeuze" message.
        // No tier, no onboarding and a null redirectType open the Account tab with the welcome
        // text. A given successMessage replaces either text.
        _uiState.update {
            it.copy(
                user = updatedUser,
                authToken = normalizedSession.token,
                activeTab = initialTab,
                showAuthDialog = false,
                isSubmittingAuth = false,
                message = successMessage ?: when {
                    hasBusiness -> "Je account en onderneming zijn aangemaakt"
                    normalizedPlanTier != null -> "Je pakketkeuze staat klaar. Rond nu je bedrijfsprofiel af."
                    else -> "Welkom! Je account is aangemaakt."
                },
                pendingBusinessPlanTier = normalizedPlanTier,
                pendingBusinessBillingPeriod = BillingPeriod.from(billingPeriod),
            )
        }
        // Only a user with a business gets the full refreshDashboard here. Otherwise just likes
        // and managed-business items load, and orders and conversations load when a tab or a
        // refresh asks for them.
        if (hasBusiness) {
            refreshDashboard()
        }
        BackgroundNotificationScheduler.schedule(getApplication())
        PushTokenRegistrar.refreshAndRegister(getApplication())
        syncPendingConsent()
        loadCachedUserData(updatedUser.cacheKey())
        loadLikedItems(forceRefresh = true)
        loadContextShopItemsForManagedBusinesses(forceRefresh = true)
    }

    /**
     * Without an active managed business (none, or several with none picked), no request is made:
     * the plan and period are parked in pendingBusinessPlanTier and pendingBusinessBillingPeriod
     * and the user is sent to the dashboard. A business with neither id returns without any
     * message.
     */
    fun selectBusinessPlan(
        tier: String,
        billingPeriod: BillingPeriod,
    ) {
        val plan: PlanUiModel = PlanPricing.forTier(tier)
        val business = uiState.value.activeManagedBusiness()
        if (business == null) {
            _uiState.update {
                it.copy(
                    pendingBusinessPlanTier = plan.tier,
                    pendingBusinessBillingPeriod = billingPeriod,
                    message = "${plan.name} gekozen. Rond je bedrijfsprofiel af om verder te gaan.",
                    activeTab = MainTab.Dashboard,
                )
            }
            return
        }
        val businessId = business.primaryManagementId() ?: return

        viewModelScope.launch {
            // Clearing error keeps an earlier failure from showing beside this request.
            _uiState.update { it.copy(isRefreshingSubscriptionStatus = true, error = null) }
            // The request goes out under the management id, the numeric one when present. A
            // returned subscription is applied to the matching entry of businesses, which
            // managedBusinesses reads, so the dashboard shows the new state without reloading.
            repository.createUpgradeRequest(
                businessId = businessId,
                tier = plan.tier,
                billingPeriod = billingPeriod.apiValue,
            ).onSuccess { response ->
                response.subscription?.let(::applySubscriptionStateToBusiness)
                _uiState.update {
                    it.copy(
                        isRefreshingSubscriptionStatus = false,
                        message = response.message ?: "Upgrade naar ${plan.name} in afwachting van betaling.",
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        isRefreshingSubscriptionStatus = false,
                        error = error.message ?: "Kon openstaande betaling niet aanmaken",
                    )
                }
            }
        }
    }

    fun refreshActiveSubscriptionStatus() {
        val business = uiState.value.activeManagedBusiness() ?: return
        val managementId = business.primaryManagementId() ?: return
        // A failed probe only sets a message. No request is started and isRefreshingSubscriptionStatus
        // is left as it was.
        if (!probeConnectivityForRefresh()) {
            _uiState.update {
                it.copy(message = "Status kan niet worden vernieuwd. Controleer je internetverbinding.")
            }
        } else viewModelScope.launch {
            _uiState.update { it.copy(isRefreshingSubscriptionStatus = true, error = null) }
            // Fetched under the same primaryManagementId as the upgrade requests; the result
            // replaces the plan and subscription fields of the matching entry in businesses.
            repository.getSubscriptionState(managementId)
                .onSuccess { subscription ->
                    applySubscriptionStateToBusiness(subscription)
                    _uiState.update { it.copy(isRefreshingSubscriptionStatus = false, message = "Abonnementsstatus vernieuwd") }
                }
                .onFailure { throwable -> _uiState.update { it.copy(isRefreshingSubscriptionStatus = false, error = throwable.message ?: "Status kon niet worden vernieuwd.") } }
        }
    }

    /**
     * The token is removed from ApiClient, the stored session cleared and background scheduling
     * cancelled first. Cart, shop, discover and business lists, theme and featured entrepreneurs
     * stay, and withAccountLikedItems(emptyList()) unmarks every liked item. Nothing here clears
     * OfflineCacheStore, so the same account's cached data shows again after the next login.
     */
    fun logout() {
        ApiClient.setAuthToken(null)
        sessionStore.clear()
        BackgroundNotificationScheduler.cancel(getApplication())
        // Drop all account-bound state and return to the home tab
        _uiState.update {
            it.copy(
                activeTab = MainTab.Home,
                orders = emptyList(),
                dashboardOrders = emptyList(),
                conversations = emptyList(),
                dashboardConversations = emptyList(),
                chatMessages = emptyList(),
                selectedConversation = null,
                ownedShopItemKeys = emptySet(),
                activeManagedBusinessId = null,
                pendingMessageCount = 0,
                blockedAndMutedConversations = emptyList(),
                user = null,
                authToken = null,
                message = "Je bent uitgelogd",
            ).withAccountLikedItems(emptyList())
        }
    }

    /**
     * A missing or blank token stops the upload with an error. On success the response's user, or
     * the current one when the response has none, is saved with the current token so the stored
     * session holds the new photo.
     */
    fun updateProfilePhoto(profilePhoto: MultipartBody.Part) {
        val token = uiState.value.authToken?.takeIf { it.isNotBlank() } ?: run {
            _uiState.update { it.copy(error = "Log eerst in om je profielfoto te wijzigen") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isUploadingProfilePhoto = true, error = null) }
            repository.uploadProfilePhoto(profilePhoto)
                .onSuccess { response ->
                    val user = response.user ?: uiState.value.user
                    if (user != null) sessionStore.save(Session(token, user))
                    _uiState.update {
                        it.copy(isUploadingProfilePhoto = false, user = user, message = response.message ?: "Profielfoto bijgewerkt")
                    }
                }
                .onFailure { throwable -> _uiState.update { it.copy(isUploadingProfilePhoto = false, error = throwable.message) } }
        }
    }

    /**
     * Changes the profile on the device only: no request is sent, and the session store and state
     * receive the edited user. Blank input keeps the old name but clears the phone. For example,
     * fullName "  " and phone " 555 " give the old name and phone "555", while phone "" gives
     * null.
     */
    fun updateProfile(fullName: String, phone: String) {
        val token = uiState.value.authToken?.takeIf { it.isNotBlank() } ?: run {
            _uiState.update { it.copy(error = "Log eerst in om je profiel te wijzigen") }
            return
        }
        val current = uiState.value.user ?: run {
            _uiState.update { it.copy(error = "Geen profiel gevonden") }
            return
        }
        val updated = current.copy(
            fullName = fullName.trim().ifBlank { current.fullName },
            phone = phone.trim().ifBlank { null },
        )
        sessionStore.save(Session(token, updated))
        _uiState.update {
            it.copy(user = updated, message = "Profielgegevens bijgewerkt")
        }
    }

    /**
     * The stored and shown slug is that of the theme bySlug returns, and the message uses that
     * theme's name.
     */
    fun setThemeSlug(slug: String) {
        val theme = DaltalixThemes.bySlug(slug)
        themePreferenceStore.saveThemeSlug(theme.slug)
        _uiState.update {
            it.copy(themeSlug = theme.slug, message = "Thema gewijzigd naar ${theme.name}")
        }
    }

    /**
     * State is not changed here; consentPreferences in state changes only when
     * consentRepository.preferences emits.
     */
    fun setOptionalAnalyticsConsent(enabled: Boolean) {
        viewModelScope.launch { consentRepository.updateOptionalAnalyticsConsent(enabled) }
    }

    /**
     * Selecting an item closes the business detail, while clearing the item with null keeps the
     * business, so the business page shows again. Fetching the full detail is throttled per id.
     */
    fun selectItem(item: ShopItem?) {
        _uiState.update {
            it.copy(
                selectedItem = item,
                selectedBusiness = if (item != null) null else it.selectedBusiness,
            )
        }
        if (item != null) loadShopItemDetail(item.id)
    }

    /**
     * A blank or null id does nothing. The placeholder ShopItem has the id as its title and a
     * price of 0.0, and it shows on the Shop tab with the spinner on until loadShopItemDetail
     * replaces it.
     */
    fun openSharedItem(itemId: String?) {
        val safeId = itemId?.trim().orEmpty()
        if (safeId.isBlank()) return
        _uiState.update {
            it.copy(
                activeTab = MainTab.Shop,
                selectedItem = ShopItem(id = safeId, productUid = "", businessId = "", itemType = "", title = safeId, price = 0.0),
                selectedBusiness = null,
                selectedConversation = null,
                isLoadingDetail = true
            )
        }
        // The placeholder must be replaced, so a recent fetch of this id does not skip the load.
        lastShopItemDetailRefreshMillis.remove(safeId)
        loadShopItemDetail(safeId)
    }

    /**
     * As with selectItem, selecting a business closes an open item and clearing it keeps the item.
     * Detail and shop items are looked up by business.id. The shop items load without forcing, so
     * they are skipped only when this business already has items and the 120-second window has not
     * passed.
     */
    fun selectBusiness(business: Business?) {
        _uiState.update {
            it.copy(
                selectedBusiness = business,
                selectedItem = if (business != null) null else it.selectedItem
            )
        }
        if (business != null) {
            loadBusinessDetail(business.id)
            loadContextShopItemsForBusiness(business.id)
        }
    }

    /**
     * Guests get the login dialog instead. currentLiked is true if either the item's flag or
     * likedItems says liked, so a stale flag on one side still flips the item to unliked. The
     * optimistic count cannot go below zero: likesCount 0 while liked gives 0, not -1. The cache
     * is written before the request, and on success the server's liked flag and count replace the
     * guess.
     */
    fun toggleDiscoverLike(item: ShopItem) {
        val userKey = uiState.value.user?.cacheKey().orEmpty()
        if (userKey.isBlank()) {
            _uiState.update {
                it.copy(
                    showAuthDialog = true,
                    isRegisterMode = false,
                    error = "Log eerst in om items te liken."
                )
            }
            return
        }
        val currentLiked = item.isLiked || uiState.value.likedItems.any { it.managementKey() == item.managementKey() }
        val nextLiked = !currentLiked
        val previousLikedItems = uiState.value.likedItems
        val optimisticCount = (item.likesCount + if (currentLiked) -1 else 1).coerceAtLeast(0)
        // Shown right away; reverted if the request fails.
        val optimisticItem = item.copy(isLiked = nextLiked, likesCount = optimisticCount)
        val optimisticLikedItems = cacheStore.setLikedItem(userKey, optimisticItem, nextLiked)
        _uiState.update {
            it.withUpdatedShopItem(optimisticItem).copy(
                likedItems = optimisticLikedItems
            )
        }
        viewModelScope.launch {
            // On failure the cache is reset with the original item and the liked list is restored
            // from before the toggle, so both match what was shown before the tap.
            repository.setShopItemLike(item, nextLiked)
                .onSuccess { result ->
                    val seededItem = optimisticItem.copy(isLiked = result.liked, likesCount = result.likesCount.coerceAtLeast(0))
                    val seededLikedItems = cacheStore.setLikedItem(userKey, seededItem, result.liked)
                    _uiState.update {
                        it.withUpdatedShopItem(seededItem).copy(
                            likedItems = seededLikedItems
                        )
                    }
                }
                .onFailure { error ->
                    cacheStore.setLikedItem(userKey, item, currentLiked)
                    _uiState.update {
                        it.withUpdatedShopItem(item).copy(
                            error = error.message ?: "Kon like niet bijwerken.",
                            likedItems = previousLikedItems
                        )
                    }
                }
        }
    }

    /**
     * The stored id is primaryManagementId(), the numeric id when present, which
     * activeManagedBusiness later matches by id or businessUid. Chat messages and every open
     * detail are cleared so nothing of the previously managed business stays on screen, and the
     * new business's items are fetched regardless of the throttle. A business with neither id is
     * ignored.
     */
    fun selectManagedBusiness(business: Business) {
        val targetId = business.primaryManagementId() ?: return
        _uiState.update {
            it.copy(
                chatMessages = emptyList(),
                selectedItem = null,
                selectedBusiness = null,
                selectedConversation = null,
                activeManagedBusinessId = targetId
            )
        }
        loadContextShopItemsForBusiness(targetId, forceRefresh = true)
    }

    fun clearManagedBusinessSelection() {
        _uiState.update {
            it.copy(
                chatMessages = emptyList(),
                selectedItem = null,
                selectedBusiness = null,
                selectedConversation = null,
                activeManagedBusinessId = null
            )
        }
    }

    /**
     * Shows the chosen conversation with unreadCount 0 and picks the messages to show while
     * loading. These are the cached messages merged with queued ones; else the current messages
     * when reopening the same conversation; else none, so another chat's messages do not flash
     * under it. The conversation is then marked read, and loadMessages fetches unless it fetched
     * within 120 seconds. Null closes the chat.
     */
    fun selectConversation(conversation: Conversation?) {
        val userKey = uiState.value.user?.cacheKey()
        val selectedConversation = conversation?.copy(unreadCount = 0)
        val cachedMessages = if (conversation != null && userKey != null) cacheStore.loadMessages(userKey, conversation.conversationUid) else null
        val transitionMessages = if (conversation == null) {
            emptyList()
        } else if (cachedMessages != null && userKey != null) {
            mergePendingMessages(userKey, conversation.conversationUid, cachedMessages.messages)
        } else if (conversation.conversationUid == uiState.value.selectedConversation?.conversationUid) {
            uiState.value.chatMessages
        } else emptyList()
        _uiState.update { it.copy(selectedConversation = selectedConversation, chatMessages = transitionMessages) }
        if (conversation != null && userKey != null) markConversationReadLocally(userKey, conversation.conversationUid)
        if (conversation != null) loadMessages(conversation.conversationUid)
    }

    /**
     * Customer-side start: no initiator role is sent, the Messages tab opens and customer
     * conversations reload.
     */
    fun startConversation(businessId: String, type: String = "general", bookingUid: String? = null, purchaseUid: String? = null) {
        startConversationForRole(businessId, type, bookingUid, purchaseUid, initiatorRole = null, targetTab = MainTab.Messages, reloadDashboardConversations = false)
    }

    /**
     * Seller-side start: initiatorRole "entrepreneur" is sent, the Dashboard opens and seller
     * conversations reload.
     */
    fun startDashboardConversation(businessId: String, type: String = "general", bookingUid: String? = null, purchaseUid: String? = null) {
        startConversationForRole(businessId, type, bookingUid, purchaseUid, initiatorRole = "entrepreneur", targetTab = MainTab.Dashboard, reloadDashboardConversations = true)
    }

    /**
     * Without a token, the login dialog opens with an error and nothing is sent. On success the
     * conversation is enriched with the matching business's name and photo and becomes the open
     * chat on the target tab. It keeps the current messages only when it is the chat already open.
     * Its list and messages are then fetched regardless of the throttle.
     */
    private fun startConversationForRole(businessId: String, type: String, bookingUid: String?, purchaseUid: String?, initiatorRole: String?, targetTab: MainTab, reloadDashboardConversations: Boolean) {
        val token = uiState.value.authToken
        if (token.isNullOrBlank()) { openAuthDialog(registerMode = false); _uiState.update { it.copy(error = "Log eerst in om een bericht te sturen") }; return }
        viewModelScope.launch {
            _uiState.update { it.copy(error = null) }
            repository.startConversation(businessId, type, bookingUid, purchaseUid, initiatorRole).onSuccess { conversation ->
                val enriched = enrichConversation(conversation)
                _uiState.update { it.copy(activeTab = targetTab, selectedItem = null, selectedBusiness = null, selectedConversation = enriched, chatMessages = if (it.selectedConversation?.conversationUid == enriched.conversationUid) it.chatMessages else emptyList()) }
                if (reloadDashboardConversations) loadDashboardConversations(true) else loadCustomerConversations(true)
                loadMessages(enriched.conversationUid, true)
            }.onFailure { e -> _uiState.update { it.copy(error = e.message) } }
        }
    }

    /**
     * The refresh time is set on any successful response, including an empty one, so a missing
     * item is also not fetched again for 120 seconds; openSharedItem clears the time before
     * calling.
     */
    private fun loadShopItemDetail(id: String) {
        if (!shouldRefresh(lastShopItemDetailRefreshMillis[id] ?: 0L)) return
        viewModelScope.launch {
            // The spinner shows only while no item is selected, so refreshing an item already on
            // screen keeps its content visible; a shared-item placeholder keeps the flag it set.
            _uiState.update { it.copy(isLoadingDetail = it.selectedItem == null || it.isLoadingDetail) }
            repository.getShopItem(id)
                .onSuccess { item ->
                    lastShopItemDetailRefreshMillis[id] = nowMillis()
                    if (item != null) {
                    _uiState.update {
                        // The fetched item replaces its copy in the shop list first, then liked
                        // items from the current state are applied again. An item closed or
                        // replaced meanwhile is not opened again.
                        it.withUpdatedShopItem(item).copy(
                            selectedItem = if (it.selectedItem?.id == id) item else it.selectedItem,
                            isLoadingDetail = false
                        ).withAccountLikedItems(it.likedItems)
                    }
                    } else {
                        _uiState.update {
                            it.copy(
                                isLoadingDetail = false,
                            error = "Item niet gevonden"
                        )
                    }
                }
            }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoadingDetail = false, error = error.message) }
            }
        }
    }

    /**
     * selectBusiness sets selectedBusiness before calling this, so the spinner normally stays off
     * and the passed business stays visible until the fresh copy arrives. Only a selected business
     * whose id equals the requested id is replaced. The throttle and the not-found case work as in
     * loadShopItemDetail.
     */
    private fun loadBusinessDetail(id: String) {
        if (!shouldRefresh(lastBusinessDetailRefreshMillis[id] ?: 0L)) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingDetail = it.selectedBusiness == null) }
            repository.getBusiness(id)
                .onSuccess { business ->
                    lastBusinessDetailRefreshMillis[id] = nowMillis()
                    if (business != null) {
                    _uiState.update {
                        it.copy(
                            // A business closed or replaced meanwhile is not opened again.
                            selectedBusiness = if (it.selectedBusiness?.id == id) business else it.selectedBusiness,
                            isLoadingDetail = false
                        )
                    }
                    } else {
                        _uiState.update {
                            it.copy(
                                isLoadingDetail = false,
                            error = "Onderneming niet gevonden"
                        )
                    }
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isLoadingDetail = false,
                        error = error.message
                    )
                }
            }
        }
    }

    /**
     * Cart lines are identified by item id only. A new item is appended with quantity 1 and an
     * existing line gains 1, so adding the same item twice gives one line with quantity 2. An
     * existing line keeps its stored shop item rather than the passed copy.
     */
    fun addToCart(item: ShopItem) {
        _uiState.update { state ->
            val existing = state.cartItems.find { it.shopItem.id == item.id }
            val nextCart = if (existing == null) {
                state.cartItems + CartItem(item, 1)
            } else state.cartItems.map { cartItem ->
                if (cartItem.shopItem.id == item.id) {
                    cartItem.copy(quantity = cartItem.quantity + 1)
                } else {
                    cartItem
                }
            }
            state.copy(
                cartItems = nextCart,
                message = "${item.title} toegevoegd aan je mandje"
            )
        }
    }

    /**
     * delta may be negative, and a line that reaches zero or less is removed: quantity 2 with
     * delta -3 drops the line. An item not in the cart changes nothing.
     */
    fun updateCartQuantity(item: ShopItem, delta: Int) {
        _uiState.update { state ->
            val nextCart = state.cartItems.mapNotNull { cartItem ->
                when (cartItem.shopItem.id) {
                    item.id -> {
                        val nextQuantity = cartItem.quantity + delta
                        if (nextQuantity <= 0) null else cartItem.copy(quantity = nextQuantity)
                    }
                    else -> cartItem
                }
            }
            state.copy(cartItems = nextCart)
        }
    }

    /**
     * The query is stored at once so the field shows it, while the load waits for the debounce.
     * loadShopItems reads searchQuery when its job starts, so it uses the latest text and replaces
     * the list from the first page.
     */
    fun setSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
        shopSearchJob?.cancel()
        // Debounce typing before reloading the shop items.
        shopSearchJob = viewModelScope.launch {
            delay(SHOP_SEARCH_DEBOUNCE_MILLIS)
            loadShopItems(forceRefresh = true)
        }
    }

    /**
     * A filter change reloads from the first page at once, with no debounce.
     */
    fun setShopTypeFilter(type: ShopItemType?) {
        _uiState.update { it.copy(shopTypeFilter = type) }
        loadShopItems(forceRefresh = true)
    }

    /**
     * Guests get the login dialog. Lines that cannot become a request (quantity 0, or no
     * productUid and no id) are dropped silently, and an error shows only when none remains.
     * Example: a cart with two valid lines and one without either id orders two, and success then
     * clears the whole cart, the dropped line included.
     */
    fun placeCartOrder() {
        val token = uiState.value.authToken
        if (token.isNullOrBlank()) {
            openAuthDialog(false)
            _uiState.update {
                it.copy(error = "Log in om te bestellen. Zo kun je je bestelling en bon terugvinden.")
            }
            return
        }
        val requests = uiState.value.cartItems.mapNotNull { it.toCheckoutItemRequest() }
        if (requests.isEmpty()) {
            _uiState.update { it.copy(error = "Er zijn geen geldige items in je mandje om te bestellen") }
            return
        }
        placeOrder(requests, clearCart = true)
    }

    /**
     * Orders one unit of the item without touching the cart, which clearCart = false leaves as it
     * is.
     */
    fun placeDirectOrder(item: ShopItem) {
        val token = uiState.value.authToken
        if (token.isNullOrBlank()) {
            openAuthDialog(false)
            _uiState.update {
                it.copy(error = "Log in om te bestellen. Zo kun je je bestelling en bon terugvinden.")
            }
            return
        }
        val request = CartItem(item, 1).toCheckoutItemRequest()
        if (request == null) {
            _uiState.update { it.copy(error = "Dit item kan niet worden besteld") }
            return
        }
        placeOrder(listOf(request), clearCart = false)
    }

    /**
     * isCheckingOut and error are reset before the request. The cart is cleared only on success
     * and only when asked. The result stays in checkoutSuccessResult until dismissCheckoutSuccess,
     * and customer orders are fetched again so the new order appears.
     */
    private fun placeOrder(
        items: List<CheckoutItemRequest>,
        clearCart: Boolean
    ) {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isCheckingOut = true,
                    error = null
                )
            }

            repository.placeOrder(items)
                .onSuccess { result ->
                    _uiState.update { current ->
                        current.copy(
                            isCheckingOut = false,
                            checkoutSuccessResult = result,
                            cartItems = if (clearCart) emptyList() else current.cartItems
                        )
                    }
                    loadOrders(forceRefresh = true)
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isCheckingOut = false,
                            error = error.message
                        )
                    }
                }
        }
    }

    /**
     * Returns null for a quantity of 0 or less, and for an item whose productUid and id are both
     * blank. itemUid prefers productUid, else id: productUid "" and id "55" give "55". The next
     * three fields all receive the non-blank id. The business id falls back from businessId to the
     * nested business's id, and a blank itemType is sent as null.
     */
    private fun CartItem.toCheckoutItemRequest(): CheckoutItemRequest? {
        if (quantity <= 0) {
            return null
        }
        val itemUid = shopItem.productUid?.takeIf(String::isNotBlank)
            ?: shopItem.id.takeIf(String::isNotBlank)
            ?: return null

        return CheckoutItemRequest(
            itemUid,
            shopItem.id.takeIf(String::isNotBlank),
            shopItem.id.takeIf(String::isNotBlank),
            shopItem.id.takeIf(String::isNotBlank),
            shopItem.businessId?.takeIf(String::isNotBlank) ?: shopItem.business?.id?.takeIf(String::isNotBlank),
            shopItem.itemType.takeIf(String::isNotBlank),
            quantity
        )
    }

    /**
     * Checks run in this order: a business must be chosen when several are managed, then the
     * plan's item limit, the price, and the plan's price cap. The price text accepts a decimal
     * comma, so "12,50" parses as 12.5, while "abc" and "-1" are refused. The raw text, not the
     * parsed number, goes to the repository, under the active business's management id, or none
     * when no business is active.
     */
    fun createShopItem(
        title: String,
        description: String,
        price: String,
        currency: String,
        itemType: String,
        productSector: String? = null,
        productCategory: String? = null,
        serviceSector: String? = null,
        serviceCategory: String? = null,
        imagePart: MultipartBody.Part?
    ) {
        val currentState = uiState.value
        val manageableBusinesses = currentState.managedBusinesses()
        val activeManageBusiness = currentState.activeManagedBusiness()
        if (manageableBusinesses.size > 1 && activeManageBusiness == null) {
            _uiState.update {
                it.copy(error = "Selecteer eerst welke onderneming je wilt beheren")
            }
            return
        }
        val effectivePlan = activeManageBusiness.effectiveLimitPlan()
        // The count uses only contextShopItems, so it sees only items the managed-business loads
        // have already put there. With no active business, belongsToBusiness is true for every
        // item, so all of the user's loaded items count. If effectivePlan.maxItems is 3 and three
        // such items are loaded, a fourth is refused with planLimitMessage.
        val ownedItemsCount = currentState.contextShopItems
            .filter { it.isSoldBy(currentState.user, currentState.ownedShopItemKeys) }
            .count { it.belongsToBusiness(activeManageBusiness) }
        if (ownedItemsCount >= effectivePlan.maxItems) {
            _uiState.update {
                it.copy(error = planLimitMessage(effectivePlan.tier))
            }
            return
        }

        val parsedPrice = price.replace(',', '.').trim().toDoubleOrNull()
        if (parsedPrice == null || parsedPrice < 0) {
            _uiState.update {
                it.copy(error = "Vul een geldige prijs in")
            }
            return
        }
        // With a priceCap of, say, 100, a price of 100 passes and 100.01 is refused; a null cap
        // allows any non-negative price.
        effectivePlan.priceCap?.let { cap ->
            if (parsedPrice > cap) {
                _uiState.update {
                    it.copy(error = "Starter behoudt een prijsplafond van SRD $cap per geprijsd item.")
                }
                return
            }
        }

        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isCreatingItem = true,
                    error = null
                )
            }

            repository.createShopItem(
                title = title,
                description = description,
                price = price,
                currency = currency,
                itemType = itemType,
                productSector = productSector,
                productCategory = productCategory,
                serviceSector = serviceSector,
                serviceCategory = serviceCategory,
                imagePart = imagePart,
                businessUid = activeManageBusiness?.primaryManagementId()
            )
                .onSuccess { createdItem ->
                    _uiState.update { current ->
                        current.copy(
                            isCreatingItem = false,
                            shopItems = listOf(createdItem) + current.shopItems.filterNot {
                                it.managementKey() == createdItem.managementKey()
                            },
                            contextShopItems = listOf(createdItem) + current.contextShopItems.filterNot {
                                it.managementKey() == createdItem.managementKey()
                            },
                            ownedShopItemKeys = current.ownedShopItemKeys + createdItem.managementKey(),
                            message = "Item succesvol toegevoegd",
                            itemCreateSuccessTick = nowMillis()
                        )
                    }
                    // The created item is put first in both lists and its key added to
                    // ownedShopItemKeys, so it counts as the user's at once. itemCreateSuccessTick
                    // gets a new millis value each time, so an observer can tell two creations
                    // apart. This forced reload then replaces shopItems with the server's first
                    // page.
                    loadShopItems(forceRefresh = true)
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isCreatingItem = false,
                            error = error.message
                        )
                    }
                }
        }
    }

    /**
     * Unlike createShopItem, there is no item-count check. The price cap comes from the active
     * business's plan, or from the item's own business tier when no business is active. Price
     * parsing and the cap work as in createShopItem, and the price goes to the repository as
     * typed.
     */
    fun updateShopItem(
        item: ShopItem,
        title: String,
        description: String,
        price: String,
        currency: String,
        itemType: String,
        productSector: String?,
        productCategory: String?,
        serviceSector: String?,
        serviceCategory: String?,
        imagePart: MultipartBody.Part?,
    ) {
        val effectivePlan = uiState.value.activeManagedBusiness().effectiveLimitPlan(item.business?.planTier)
        val parsedPrice = price.replace(',', '.').trim().toDoubleOrNull()
        if (parsedPrice == null || parsedPrice < 0) {
            _uiState.update { it.copy(error = "Vul een geldige prijs in") }
            return
        }
        val priceCap = effectivePlan.priceCap
        if (priceCap != null && parsedPrice > priceCap) {
            _uiState.update { it.copy(error = "Starter behoudt een prijsplafond van SRD $priceCap per geprijsd item.") }
            return
        }
        viewModelScope.launch {
            // The key marks which item shows as busy. Clearing error here keeps an earlier
            // error from showing during the new request.
            _uiState.update { it.copy(updatingShopItemId = item.managementKey(), error = null) }
            // The arguments are positional and several are Strings, so their order must follow the
            // parameters of repository.updateShopItem exactly.
            repository.updateShopItem(item, title, description, price, currency, itemType, productSector, productCategory, serviceSector, serviceCategory, imagePart)
                .onSuccess { updatedItem ->
                    val updatedKey = updatedItem.managementKey()
                    // The updated item goes first; entries under its old or new key are dropped.
                    _uiState.update {
                        it.copy(
                            updatingShopItemId = null,
                            shopItems = listOf(updatedItem) + it.shopItems.filterNot { current -> current.managementKey() == item.managementKey() || current.managementKey() == updatedKey },
                            contextShopItems = listOf(updatedItem) + it.contextShopItems.filterNot { current -> current.managementKey() == item.managementKey() || current.managementKey() == updatedKey },
                            ownedShopItemKeys = it.ownedShopItemKeys + updatedKey,
                            message = "Item bijgewerkt",
                        )
                    }
                    loadShopItems(true)
                }
                .onFailure { error -> _uiState.update { it.copy(updatingShopItemId = null, error = error.message) } }
        }
    }

    /**
     * No check runs first; the repository decides. On success the item leaves the shop and context
     * lists and ownedShopItemKeys, matched by managementKey(). Copies in the discover, liked and
     * cart lists stay.
     */
    fun deleteShopItem(item: ShopItem) {
        viewModelScope.launch {
            _uiState.update { it.copy(deletingShopItemId = item.managementKey(), error = null) }
            repository.deleteShopItem(item)
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            deletingShopItemId = null,
                            shopItems = it.shopItems.filterNot { current -> current.managementKey() == item.managementKey() },
                            contextShopItems = it.contextShopItems.filterNot { current -> current.managementKey() == item.managementKey() },
                            ownedShopItemKeys = it.ownedShopItemKeys - item.managementKey(),
                            message = "Item verwijderd",
                        )
                    }
                }
                .onFailure { error -> _uiState.update { it.copy(deletingShopItemId = null, error = error.message) } }
        }
    }

    /**
     * On success both order lists get the new status at once, matched by managementKey(). The
     * forced fetch of seller orders then replaces dashboardOrders with the server's version.
     */
    fun updateOrderStatus(order: Order, status: String) {
        val orderKey = order.managementKey()
        viewModelScope.launch {
            _uiState.update { it.copy(updatingOrderKey = orderKey, error = null) }
            repository.updateOrderStatus(order, status)
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            updatingOrderKey = null,
                            orders = it.orders.map { current -> if (current.managementKey() == orderKey) current.copy(status = status) else current },
                            dashboardOrders = it.dashboardOrders.map { current -> if (current.managementKey() == orderKey) current.copy(status = status) else current },
                            message = "Orderstatus bijgewerkt",
                        )
                    }
                    loadDashboardOrders(forceRefresh = true)
                }
                .onFailure { error -> _uiState.update { it.copy(updatingOrderKey = null, error = error.message) } }
        }
    }

    fun dismissCheckoutSuccess() {
        _uiState.update {
            it.copy(
                checkoutSuccessResult = null,
            )
        }
    }

    /**
     * The navigation target carries the current millis as "invoices_<millis>", so repeated calls
     * give different values and an observer of the field sees each request, even twice in a row.
     */
    fun openAccountInvoices() {
        _uiState.update {
            it.copy(
                activeTab = MainTab.Account,
                selectedItem = null,
                selectedBusiness = null,
                selectedConversation = null,
                accountNavigationTarget = "invoices_${nowMillis()}",
            )
        }
        loadOrders(forceRefresh = true)
    }

    /**
     * The body must not be blank after trimming. Each blank contact field falls back to the
     * signed-in user's own value. For example, with name and phone left empty and a user who has
     * an email, that email is sent, and name and phone go as null when the user has none. With no
     * user and all fields blank, the request is refused.
     */
    fun submitSupportMessage(
        type: SupportMessageType,
        contactName: String,
        contactEmail: String,
        contactPhone: String,
        messageBody: String,
    ) {
        val cleanMessage = messageBody.trim()
        if (cleanMessage.isBlank()) {
            _uiState.update { it.copy(error = "Vul eerst je bericht in.") }
            return
        }
        // Empty contact fields fall back to the signed-in user's details.
        val user = uiState.value.user
        val resolvedName = contactName.trim().ifBlank { user?.fullName?.trim().orEmpty() }
        val resolvedEmail = contactEmail.trim().ifBlank { user?.email?.trim().orEmpty() }
        val resolvedPhone = contactPhone.trim().ifBlank { user?.phone?.trim().orEmpty() }
        if (resolvedName.isBlank() && resolvedEmail.isBlank() && resolvedPhone.isBlank()) {
            _uiState.update { it.copy(error = "Vul minimaal je naam, e-mailadres of telefoonnummer in.") }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSubmittingSupportMessage = true, error = null) }
            val request = SupportMessageRequest(
                type = type.apiValue,
                title = type.title,
                subject = type.subject,
                message = cleanMessage,
                contact = SupportContactRequest(
                    name = resolvedName.ifBlank { null },
                    email = resolvedEmail.ifBlank { null },
                    phone = resolvedPhone.ifBlank { null },
                ),
                appVersion = "1.1.4",
                appBuild = "15",
            )
            // Success returns to the Home tab, closes every detail and clears message and error.
            // It then shows a confirmation whose title and text depend only on whether the type is
            // Report; the confirmation stays until dismissSupportSubmissionConfirmation.
            repository.submitSupportMessage(request)
                .onSuccess {
                    val successTitle = if (type == SupportMessageType.Report) {
                        "Bedankt voor je melding"
                    } else {
                        "Bedankt voor je bericht"
                    }
                    val successMessage = if (type == SupportMessageType.Report) {
                        "Beste gebruiker,\n\nDank voor je melding. We hebben je probleemrapport ontvangen en nemen het in behandeling. Als we extra informatie nodig hebben, nemen we contact met je op via de opgegeven gegevens.\n\nMet vriendelijke groet,\nDaltalix"
                    } else {
                        "Beste gebruiker,\n\nDank voor je bericht. We hebben je contactverzoek ontvangen en nemen het in behandeling. Als een reactie nodig is, nemen we contact met je op via de opgegeven gegevens.\n\nMet vriendelijke groet,\nDaltalix"
                    }
                    _uiState.update {
                        it.copy(
                            isSubmittingSupportMessage = false,
                            activeTab = MainTab.Home,
                            selectedItem = null,
                            selectedBusiness = null,
                            selectedConversation = null,
                            message = null,
                            error = null,
                            supportSubmissionConfirmation = SupportSubmissionConfirmation(
                                type = type,
                                title = successTitle,
                                body = successMessage,
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isSubmittingSupportMessage = false,
                            error = error.message ?: "Bericht kon niet worden verstuurd.",
                        )
                    }
                }
        }
    }

    /**
     * The probe's result is not used: the loaders read isOnline themselves and fall back to cached
     * orders when offline. Seller orders reload only while the dashboard tab is open.
     */
    fun refreshOrders() {
        probeConnectivityForRefresh()
        loadOrders(forceRefresh = true)
        if (uiState.value.activeTab == MainTab.Dashboard) {
            loadDashboardOrders(forceRefresh = true)
        }
    }

    /**
     * Reloads the conversation list for the tab in view, dashboard or customer, and the open
     * chat's messages, each forced past the throttle.
     */
    fun refreshConversations() {
        probeConnectivityForRefresh()
        if (uiState.value.activeTab == MainTab.Dashboard) {
            loadDashboardConversations(forceRefresh = true)
        } else {
            loadCustomerConversations(forceRefresh = true)
        }
        uiState.value.selectedConversation?.let { conversation ->
            loadMessages(conversation.conversationUid, forceRefresh = true)
        }
    }

    /**
     * Conversation targets win: targetType "message" or any non-blank conversationUid opens the
     * chat, even when targetType is "order". Otherwise "order" or a non-blank orderKey opens
     * orders, and anything else does nothing.
     */
    fun openNotificationTarget(
        targetType: String?,
        conversationUid: String?,
        role: String?,
        orderKey: String?,
        businessId: String?,
    ) {
        when {
            targetType == "message" ||
                !conversationUid.isNullOrBlank() -> openConversationNotification(conversationUid, role)
            targetType == "order" ||
                !orderKey.isNullOrBlank() -> openOrderNotification(role, businessId, orderKey)
        }
    }

    /**
     * Needs a signed-in user. Seller roles open the chat on the dashboard and, when the
     * conversation has a businessId, make that business the active one; other roles open the
     * Messages tab. The conversation comes from the loaded list, else the message cache, else a
     * bare Conversation with only uid and role, so the chat opens before anything is fetched. List
     * and messages are then fetched regardless of the throttle.
     */
    private fun openConversationNotification(conversationUid: String?, role: String?) {
        val normalizedUid = conversationUid?.takeIf { it.isNotBlank() } ?: return
        val user = uiState.value.user ?: return
        val userKey = user.cacheKey() ?: return
        val isSellerChat = role.equals(
            "entrepreneur",
            ignoreCase = true,
        ) || role.equals("seller", ignoreCase = true)
        val normalizedRole = if (isSellerChat) "entrepreneur" else "customer"
        val cachedMessages = cacheStore.loadMessages(userKey, normalizedUid)
        val cachedConversation = cachedMessages?.conversation
        val listedConversation = if (isSellerChat) {
            uiState.value.dashboardConversations.firstOrNull {
                it.conversationUid == normalizedUid
            }
        } else {
            uiState.value.conversations.firstOrNull {
                it.conversationUid == normalizedUid
            }
        }
        val fallbackConversation = listedConversation
            ?: cachedConversation
            ?: Conversation(conversationUid = normalizedUid, role = normalizedRole)
        val normalizedBusinessId = fallbackConversation.businessId?.takeIf { it.isNotBlank() }

        _uiState.update { state ->
            state.copy(
                activeTab = if (isSellerChat) MainTab.Dashboard else MainTab.Messages,
                activeManagedBusinessId = if (isSellerChat && normalizedBusinessId != null) {
                    normalizedBusinessId
                } else {
                    state.activeManagedBusinessId
                },
                selectedItem = null,
                selectedBusiness = null,
                // The opened chat is shown as read.
                selectedConversation = fallbackConversation.copy(unreadCount = 0),
                // Another chat's messages must not show, or be merged and cached, under this one.
                chatMessages = if (state.selectedConversation?.conversationUid == normalizedUid) state.chatMessages else emptyList(),
            )
        }

        markConversationReadLocally(userKey, normalizedUid)
        if (isSellerChat) {
            loadDashboardConversations(forceRefresh = true)
        } else {
            loadCustomerConversations(forceRefresh = true)
        }
        loadMessages(normalizedUid, forceRefresh = true)
    }

    /**
     * The notification is cancelled first. Sellers go to the dashboard's incoming orders and
     * customers to their invoices; only that tab's navigation target gets a fresh "_<millis>"
     * value, and the other keeps its value. A seller notification with a businessId makes it the
     * active managed business. No user check runs here, because the order loaders return early
     * without a session.
     */
    private fun openOrderNotification(
        role: String?,
        businessId: String?,
        orderKey: String?,
    ) {
        val isSellerNotification = role.equals(
            "seller",
            ignoreCase = true,
        ) || role.equals("entrepreneur", ignoreCase = true)
        NotificationHelper.cancelOrderNotification(getApplication(), orderKey)

        _uiState.update { state ->
            state.copy(
                activeTab = if (isSellerNotification) MainTab.Dashboard else MainTab.Account,
                selectedItem = null,
                selectedBusiness = null,
                selectedConversation = null,
                accountNavigationTarget = if (isSellerNotification) {
                    state.accountNavigationTarget
                } else {
                    "invoices_${nowMillis()}"
                },
                dashboardNavigationTarget = if (isSellerNotification) {
                    "incoming_${nowMillis()}"
                } else {
                    state.dashboardNavigationTarget
                },
                activeManagedBusinessId = if (isSellerNotification && !businessId.isNullOrBlank()) {
                    businessId
                } else {
                    state.activeManagedBusinessId
                },
            )
        }

        if (isSellerNotification) {
            loadDashboardOrders(forceRefresh = true)
        } else {
            loadOrders(forceRefresh = true)
        }
    }

    /**
     * The guards run in order: an open conversation, not blocked, some text or an attachment, and
     * an attachment only while online. Text sent while offline is queued instead of sent. A
     * network failure for text is queued too, but any other failure, and any failed attachment,
     * shows the error. Success reloads the messages and the conversation list of the tab in view,
     * both forced.
     */
    fun sendMessage(messageBody: String, attachmentPart: MultipartBody.Part?) {
        val currentConversation = _uiState.value.selectedConversation ?: run {
            _uiState.update { it.copy(error = "Kies eerst een gesprek") }
            return
        }
        val userKey = _uiState.value.user?.cacheKey()
        if (userKey != null && cacheStore.isConversationBlocked(userKey, currentConversation.conversationUid)) {
            _uiState.update { it.copy(error = "Dit gesprek is geblokkeerd") }
            return
        }

        val cleanedBody = messageBody.trim()
        if (cleanedBody.isBlank() && attachmentPart == null) {
            _uiState.update { it.copy(error = "Typ eerst een bericht of voeg een bijlage toe") }
            return
        }
        if (attachmentPart != null && !_uiState.value.isOnline) {
            _uiState.update { it.copy(error = "Bijlagen kunnen alleen online worden verstuurd") }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSendingMessage = true, error = null) }
            if (!_uiState.value.isOnline) {
                queuePendingMessage(currentConversation, cleanedBody)
                return@launch
            }
            repository.sendMessage(currentConversation.conversationUid, cleanedBody, attachmentPart)
                .onSuccess {
                    _uiState.update { state ->
                        state.copy(
                            isSendingMessage = false,
                            message = if (attachmentPart != null) "Bijlage verstuurd" else "Bericht verstuurd",
                        )
                    }
                    loadMessages(currentConversation.conversationUid, forceRefresh = true)
                    if (_uiState.value.activeTab == MainTab.Dashboard) {
                        loadDashboardConversations(forceRefresh = true)
                    } else {
                        loadCustomerConversations(forceRefresh = true)
                    }
                }
                .onFailure { error ->
                    if (error.isNetworkFailure() && attachmentPart == null) {
                        queuePendingMessage(currentConversation, cleanedBody)
                    } else {
                        _uiState.update { it.copy(isSendingMessage = false, error = error.message) }
                    }
                }
        }
    }

    /**
     * Needs a user and a conversation uid, taken from the message or the open chat. A queued
     * message is only removed from the queue, with no server call. A sent one is hidden locally
     * and deleted on the server in the background, with the result ignored. The hidden id keeps
     * mergeFetchedMessages from showing the message again after a later fetch.
     */
    fun deleteMessage(message: ChatMessage) {
        val userKey = _uiState.value.user?.cacheKey() ?: return
        val conversationUid = message.conversationUid ?: _uiState.value.selectedConversation?.conversationUid ?: return
        // Messages that were never sent only exist in the local pending queue.
        val isPendingMessage = message.messageUid.startsWith("pending_")

        if (isPendingMessage) {
            cacheStore.removePendingMessage(userKey, message.messageUid)
        } else {
            cacheStore.hideMessage(userKey, conversationUid, message.messageUid)
            viewModelScope.launch { repository.deleteMessage(message.messageUid) }
        }
        // The remaining messages are saved back to the message cache, so reopening the chat shows
        // the deletion.
        val updatedMessages = _uiState.value.chatMessages.filterNot { it.messageUid == message.messageUid }
        cacheStore.saveMessages(
            userKey = userKey,
            conversationUid = conversationUid,
            conversation = _uiState.value.selectedConversation,
            messages = updatedMessages,
        )
        _uiState.update {
            it.copy(
                chatMessages = updatedMessages,
                message = "Bericht gewist",
                pendingMessageCount = cacheStore.pendingMessages(userKey).size,
            )
        }
    }

    /**
     * Hiding locally comes first, so filterVisibleConversations keeps the conversation out of
     * later fetched lists. The server delete runs in the background and its result is not checked.
     * The conversation leaves both lists and, if open, closes with its messages.
     */
    fun deleteConversation(conversation: Conversation) {
        val userKey = _uiState.value.user?.cacheKey() ?: return
        cacheStore.hideConversation(userKey, conversation.conversationUid)
        viewModelScope.launch { repository.deleteConversation(conversation.conversationUid) }
        _uiState.update {
            it.copy(
                conversations = it.conversations.filterNot { item -> item.conversationUid == conversation.conversationUid },
                dashboardConversations = it.dashboardConversations.filterNot { item -> item.conversationUid == conversation.conversationUid },
                selectedConversation = if (it.selectedConversation?.conversationUid == conversation.conversationUid) null else it.selectedConversation,
                chatMessages = if (it.selectedConversation?.conversationUid == conversation.conversationUid) emptyList() else it.chatMessages,
                message = "Gesprek gewist",
            )
        }
    }

    /**
     * The preference stores the conversation's title and avatar, so an unblock list can show it
     * without the conversation itself. loadCachedUserData then reapplies the visibility filter,
     * which drops blocked conversations from both lists. The open chat is closed, whichever
     * conversation it is.
     */
    fun blockConversation(conversation: Conversation) {
        val userKey = _uiState.value.user?.cacheKey() ?: return
        cacheStore.setConversationBlocked(
            userKey = userKey,
            conversationUid = conversation.conversationUid,
            displayName = conversation.displayTitle(),
            avatarUrl = conversation.displayAvatarUrl(),
            blocked = true,
        )
        viewModelScope.launch {
            repository.setConversationBlocked(conversation.conversationUid, true)
        }
        loadCachedUserData(userKey)
        _uiState.update {
            it.copy(
                chatMessages = emptyList(),
                selectedConversation = null,
                message = "${conversation.displayTitle()} geblokkeerd",
            )
        }
    }

    /**
     * Works only when a chat preference exists for the uid; otherwise nothing happens. The stored
     * name and avatar are written back with blocked false. loadCachedUserData and the forced
     * conversation refresh then return the conversation to the lists.
     */
    fun unblockConversation(conversationUid: String) {
        val user = uiState.value.user ?: return
        val userKey = user.cacheKey() ?: return
        val preference = cacheStore.chatPreference(userKey, conversationUid) ?: return
        cacheStore.setConversationBlocked(
            userKey,
            conversationUid,
            preference.displayName,
            preference.avatarUrl,
            false
        )
        viewModelScope.launch {
            repository.setConversationBlocked(conversationUid, false)
        }
        loadCachedUserData(userKey)
        refreshConversations()
        _uiState.update { it.copy(message = "${preference.displayName} gedeblokkeerd") }
    }

    /**
     * Muting keeps the conversation visible. The conversation loaders skip new-message
     * notifications for a conversation whose isMuted flag or local preference says muted.
     */
    fun muteConversation(conversation: Conversation) {
        val user = uiState.value.user ?: return
        val userKey = user.cacheKey() ?: return
        cacheStore.setConversationMuted(
            userKey,
            conversation.conversationUid,
            conversation.displayTitle(),
            conversation.displayAvatarUrl(),
            true
        )
        viewModelScope.launch {
            repository.setConversationMuted(conversation.conversationUid, true)
        }
        loadCachedUserData(userKey)
        _uiState.update { it.copy(message = "${conversation.displayTitle()} gedempt") }
    }

    /**
     * Like unblockConversation, this does nothing without a stored preference for the uid.
     */
    fun unmuteConversation(conversationUid: String) {
        val user = uiState.value.user ?: return
        val userKey = user.cacheKey() ?: return
        val preference = cacheStore.chatPreference(userKey, conversationUid) ?: return
        cacheStore.setConversationMuted(
            userKey,
            conversationUid,
            preference.displayName,
            preference.avatarUrl,
            false
        )
        viewModelScope.launch {
            repository.setConversationMuted(conversationUid, false)
        }
        loadCachedUserData(userKey)
        _uiState.update { it.copy(message = "${preference.displayName} niet meer gedempt") }
    }

    fun dismissMessage() {
        _uiState.update { it.copy(message = null, error = null) }
    }

    fun dismissSupportSubmissionConfirmation() {
        _uiState.update { it.copy(supportSubmissionConfirmation = null) }
    }

    /**
     * Cancels any scheduled reload first. FeaturedEntrepreneursRepository receives
     * repository.getFeaturedEntrepreneurs as a lambda and decides when to call it. An empty result
     * becomes Empty and a non-empty one Success, while a failure replaces whatever was shown, even
     * a Success, with Error. Either way the next load is scheduled: after the result's
     * refreshAfterSeconds, or after DEFAULT_FEATURED_REFRESH_SECONDS (7,200 s) on failure.
     */
    internal fun loadFeaturedEntrepreneurs(): Job {
        featuredEntrepreneursRefreshJob?.cancel()
        return viewModelScope.launch {
            // Only show the loading state when nothing has been loaded yet
            _uiState.update { state ->
                val current = state.featuredEntrepreneursState
                if (current !is FeaturedEntrepreneursUiState.Success &&
                    current != FeaturedEntrepreneursUiState.Empty
                ) {
                    state.copy(featuredEntrepreneursState = FeaturedEntrepreneursUiState.Loading)
                } else {
                    state
                }
            }
            featuredEntrepreneursRepository.getFeaturedEntrepreneurs {
                repository.getFeaturedEntrepreneurs()
            }.onSuccess { result ->
                val state: FeaturedEntrepreneursUiState = if (result.entrepreneurs.isEmpty()) {
                    FeaturedEntrepreneursUiState.Empty
                } else {
                    FeaturedEntrepreneursUiState.Success(
                        result.entrepreneurs,
                        result.rotationSlot,
                        result.refreshAfterSeconds,
                        result.isBackendFallback
                    )
                }
                _uiState.update { it.copy(featuredEntrepreneursState = state) }
                scheduleFeaturedEntrepreneursRefresh(result.refreshAfterSeconds)
            }.onFailure { e ->
                _uiState.update {
                    it.copy(
                        featuredEntrepreneursState = FeaturedEntrepreneursUiState.Error(
                            e.message ?: "Kon uitgelichte ondernemers niet laden"
                        )
                    )
                }
                scheduleFeaturedEntrepreneursRefresh(DEFAULT_FEATURED_REFRESH_SECONDS)
            }
        }
    }

    private fun scheduleFeaturedEntrepreneursRefresh(refreshAfterSeconds: Long) {
        featuredEntrepreneursRefreshJob?.cancel()
        // Refresh no more often than once a minute
        val delayMillis = refreshAfterSeconds.coerceAtLeast(60L) * 1000L
        // Example: refreshAfterSeconds of 30 or 0 waits 60,000 ms, and 7,200 waits 7,200,000 ms.
        featuredEntrepreneursRefreshJob = viewModelScope.launch {
            delay(delayMillis)
            loadFeaturedEntrepreneurs()
        }
    }

    /**
     * Finds businesses by comparing subscription.businessId, as text, with each business's id or
     * businessUid ignoring case, and copies the plan, subscription, visibility, verification and
     * invoice fields onto each match. Only the loaded businesses list changes, not
     * user.businesses; because managedBusinesses prefers the loaded copy, the dashboard shows the
     * update. No match changes nothing.
     */
    private fun applySubscriptionStateToBusiness(subscription: SubscriptionState) {
        val activeInvoice = subscription.activeInvoice
        _uiState.update { state ->
            state.copy(
                businesses = state.businesses.map { business ->
                    if (business.matchesBusinessId(subscription.businessId.toString())) {
                        business.copy(
                            planTier = subscription.planTier,
                            subscriptionStatus = subscription.subscriptionStatus,
                            billingCycle = subscription.billingCycle,
                            subscriptionStartedAt = subscription.subscriptionStartedAt,
                            subscriptionExpiresAt = subscription.subscriptionExpiresAt,
                            nextInvoiceAt = subscription.nextInvoiceAt,
                            isPublicVisible = subscription.isPublicVisible,
                            isVerified = subscription.isVerified,
                            verificationStatus = subscription.verificationStatus,
                            activeInvoice = activeInvoice
                        )
                    } else {
                        business
                    }
                }
            )
        }
    }

    /**
     * The spinner shows only while no businesses are held, and isLoadingBusinesses is cleared
     * after either outcome; a failure sets no error.
     */
    private fun loadBusinesses(forceRefresh: Boolean = false): Job = viewModelScope.launch {
        _uiState.update { it.copy(isLoadingBusinesses = it.businesses.isEmpty()) }
        // On failure the current business list is kept as it is. The home banners come with it.
        repository.getBusinessesWithBanners().onSuccess { (businesses, banners) ->
            _uiState.update { it.copy(businesses = businesses, banners = banners) }
        }
        _uiState.update { it.copy(isLoadingBusinesses = false) }
    }

    /**
     * Ignored while a first page or another load-more is running, or when the last page reported
     * no more items.
     */
    fun loadMoreShopItems() {
        val state = uiState.value
        if (!state.isLoadingShopItems && !state.isLoadingMoreShopItems && state.canLoadMoreShopItems) {
            loadShopItems(isLoadMore = true)
        }
    }

    /**
     * Drops the oldest 10 once more than 40 are held; unlike the discover trim, there is no index
     * to shift here.
     */
    fun trimShopItemsWindow() {
        _uiState.update { state ->
            if (state.shopItems.size <= SHOP_MAX_WINDOW_ITEMS) return@update state
            val removeCount = SHOP_TRIM_BATCH_SIZE
            state.copy(shopItems = state.shopItems.drop(removeCount))
        }
    }

    fun loadMoreDiscoverItems() {
        val state = uiState.value
        if (state.isLoadingDiscoverItems || state.isLoadingMoreDiscoverItems || !state.canLoadMoreDiscoverItems) return
        loadDiscoverItems(isLoadMore = true)
    }

    fun trimDiscoverWindow() {
        _uiState.update { state ->
            if (state.discoverItems.size <= DISCOVER_MAX_WINDOW_ITEMS) return@update state
            val removeCount = DISCOVER_TRIM_BATCH_SIZE
            state.copy(
                discoverItems = state.discoverItems.drop(removeCount),
                discoverCurrentIndex = (state.discoverCurrentIndex - removeCount).coerceAtLeast(0),
            )
        }
    }

    /**
     * Starts a new feed with a fresh seed, an empty list and index 0.
     */
    fun restartDiscoverFeed() {
        loadDiscoverItems(forceRefresh = true)
    }

    /**
     * Negative indexes become 0; no upper bound is applied.
     */
    fun setDiscoverPage(index: Int) {
        _uiState.update { it.copy(discoverCurrentIndex = index.coerceAtLeast(0)) }
    }

    /**
     * A new call cancels the previous discover load. A forced first page draws a new random seed,
     * and every other load reuses discoverSeed, which must already be set, so a forced load has to
     * run before any non-forced load or load-more. Load-more sends the stored cursor and asks for
     * 5 items; a first page sends no cursor and asks for 15.
     */
    private fun loadDiscoverItems(
        forceRefresh: Boolean = false,
        isLoadMore: Boolean = false,
    ): Job {
        discoverItemsJob?.cancel()
        val nextJob = viewModelScope.launch {
            val startState = uiState.value
            val requestCursor = if (isLoadMore) startState.discoverNextCursor else null
            val limit = if (isLoadMore) DISCOVER_PRELOAD_PAGE_SIZE else DISCOVER_INITIAL_PAGE_SIZE
            val nextSeed = if (forceRefresh && !isLoadMore) {
                UUID.randomUUID().toString()
            } else {
                startState.discoverSeed!!
            }

            // A forced first page empties the list, cursor and index before the request. The
            // spinner shows only for a first page over an empty list, and canLoadMoreDiscoverItems
            // is false while a first page loads, so loadMoreDiscoverItems refuses until it
            // finishes.
            _uiState.update {
                it.copy(
                    discoverItems = if (forceRefresh && !isLoadMore) emptyList() else it.discoverItems,
                    discoverNextCursor = if (forceRefresh && !isLoadMore) null else it.discoverNextCursor,
                    discoverCurrentIndex = if (forceRefresh && !isLoadMore) 0 else it.discoverCurrentIndex,
                    isLoadingDiscoverItems = !isLoadMore && it.discoverItems.isEmpty(),
                    isLoadingMoreDiscoverItems = isLoadMore,
                    canLoadMoreDiscoverItems = if (isLoadMore) it.canLoadMoreDiscoverItems else false,
                    discoverSeed = nextSeed,
                )
            }

            // On failure, only a load-more keeps canLoadMoreDiscoverItems as it was, so it can be
            // retried; a failed first page leaves it false and sets error.
            shopRepository.discoverItems(
                cursor = requestCursor,
                seed = nextSeed,
                limit = limit,
            ).onSuccess { page ->
                _uiState.update { state ->
                    val mergedItems = if (isLoadMore) {
                        // Items without a product uid are keyed by their id.
                        (state.discoverItems + page.items).distinctBy { it.productUid.ifBlank { it.id } }
                    } else {
                        page.items
                    }
                    // The merge keeps the first copy of each key, so an item already held wins
                    // over a repeat on the new page. Like marks are then applied from likedItems
                    // so the new items match the other lists.
                    state.copy(
                        discoverItems = mergedItems,
                        discoverNextCursor = page.nextCursor,
                        canLoadMoreDiscoverItems = page.hasNext,
                        isLoadingDiscoverItems = false,
                        isLoadingMoreDiscoverItems = false,
                    ).withAccountLikedItems(state.likedItems)
                }
            }.onFailure { error ->
                _uiState.update { state ->
                    state.copy(
                        isLoadingDiscoverItems = false,
                        isLoadingMoreDiscoverItems = false,
                        canLoadMoreDiscoverItems = state.canLoadMoreDiscoverItems && isLoadMore,
                        error = error.message,
                    )
                }
            }
        }
        discoverItemsJob = nextJob
        return nextJob
    }

    /**
     * Loads items for every managed business under its management id and marks them as owned,
     * which isSoldBy and the item limit in createShopItem rely on. No managed business means no
     * job.
     */
    private fun loadContextShopItemsForManagedBusinesses(forceRefresh: Boolean = false): Job? {
        val businessIds = uiState.value.managedBusinesses()
            .mapNotNull { it.primaryManagementId() }
            .distinct()
        if (businessIds.isEmpty()) return null
        return loadContextShopItems(businessIds = businessIds, forceRefresh = forceRefresh, markAsOwned = true)
    }

    private fun loadContextShopItemsForBusiness(
        businessId: String,
        forceRefresh: Boolean = false,
        markAsOwned: Boolean = false,
    ): Job? {
        if (businessId.isBlank()) return null
        return loadContextShopItems(businessIds = listOf(businessId), forceRefresh = forceRefresh, markAsOwned = markAsOwned)
    }

    /**
     * Wraps the inner load in a job that joins it, so the joinAll in refreshDashboard waits for
     * the preview; the job returns at once when no business is open.
     */
    private fun loadContextShopPreview(forceRefresh: Boolean = false): Job {
        return viewModelScope.launch { loadContextShopPreviewJob(forceRefresh) }
    }

    // The preview is the shop of the business open on screen; without one there is nothing to load.
    private suspend fun loadContextShopPreviewJob(forceRefresh: Boolean) {
        val businessId = uiState.value.selectedBusiness?.id ?: return
        loadContextShopItemsForBusiness(businessId, forceRefresh)?.join()
    }

    /**
     * Offline, this returns null without touching state or setting an error. Without forceRefresh,
     * the fetch is skipped only when every requested business already has an item in
     * contextShopItems and the shared window has not passed. For example, ids "7" and "9" with
     * items only for "7" are fetched even inside 120 seconds.
     */
    private fun loadContextShopItems(businessIds: List<String>, forceRefresh: Boolean, markAsOwned: Boolean): Job? {
        if (!uiState.value.isOnline) {
            return null
        }
        val targetBusinessIds = businessIds
                .mapNotNull { businessId -> businessId.takeUnless { it.isBlank() } }
                .distinct()
        if (targetBusinessIds.isEmpty()) {
            return null
        }
        val targetBusinessIdSet = targetBusinessIds.toSet()
        // Every requested business already has at least one item in the context list.
        val allBusinessesCached = targetBusinessIds.all { businessId ->
            uiState.value.contextShopItems.any { item -> item.belongsToAnyBusinessId(setOf(businessId)) }
        }
        if (!forceRefresh && allBusinessesCached && !shouldRefresh(lastContextShopItemsRefreshMillis)) {
            return null
        }

        contextShopItemsJob?.cancel()
        val job = viewModelScope.launch {
            _uiState.update { it.copy(isLoadingContextShopItems = it.contextShopItems.isEmpty()) }
            val loadedItems = mutableListOf<ShopItem>()
            var errorMessage: String? = null
            // Businesses are fetched one after another. A failure does not stop the loop, and only
            // the last failure message is kept. Any loaded item counts as success: the throttle is
            // reset and no error is shown.
            for (businessId in targetBusinessIds) {
                shopRepository.businessItems(businessId)
                        .onSuccess { items -> loadedItems.addAll(items) }
                        .onFailure { error -> errorMessage = error.message }
            }
            if (loadedItems.isNotEmpty()) {
                lastContextShopItemsRefreshMillis = nowMillis()
                _uiState.update { state ->
                    // A forced refresh drops the old items of the refreshed businesses before merging.
                    val keptItems = if (forceRefresh) {
                        state.contextShopItems.filterNot { item -> item.belongsToAnyBusinessId(targetBusinessIdSet) }
                    } else {
                        state.contextShopItems
                    }
                    // Loaded items come first, so a fresh copy wins over a held one with the same
                    // productUid or id. With markAsOwned, their management keys join
                    // ownedShopItemKeys.
                    val mergedItems = (loadedItems + keptItems).distinctBy { item -> item.productUid.ifBlank { item.id } }
                    val ownedKeys = if (markAsOwned) {
                        state.ownedShopItemKeys + loadedItems.map { item -> item.managementKey() }
                    } else {
                        state.ownedShopItemKeys
                    }
                    state.copy(contextShopItems = mergedItems, isLoadingContextShopItems = false, ownedShopItemKeys = ownedKeys)
                            .withAccountLikedItems(state.likedItems)
                }
            } else {
                // When nothing loaded, the last failure message is shown; the current error stays
                // when every business answered with an empty list. Held items are not dropped,
                // even on a forced refresh.
                _uiState.update { it.copy(isLoadingContextShopItems = false, error = errorMessage ?: it.error) }
            }
        }
        contextShopItemsJob = job
        return job
    }

    /**
     * Only the latest shop load is kept. Query and type filter are read when the job starts, and
     * error is cleared at the start of every load. On success canLoadMoreShopItems follows
     * page.hasNext; on failure the list, cursor and that flag stay as they were.
     */
    private fun loadShopItems(forceRefresh: Boolean = false, isLoadMore: Boolean = false): Job {
        shopItemsJob?.cancel()
        val job = viewModelScope.launch {
            // Load more continues from the stored cursor and appends; otherwise the list is
            // replaced. The cursor, not the shown count, marks the position, so a trimmed window
            // does not fetch shown items again.
            val start = _uiState.value
            val cursor = if (isLoadMore) start.shopItemsNextCursor else null
            val limit = if (isLoadMore) SHOP_LOAD_MORE_PAGE_SIZE else SHOP_INITIAL_PAGE_SIZE
            _uiState.update { it.copy(isLoadingShopItems = !isLoadMore, isLoadingMoreShopItems = isLoadMore, error = null) }
            // The repository keeps no cache, so forceRefresh needs no pass-through.
            repository.getRandomShopItems(query = start.searchQuery, type = start.shopTypeFilter, cursor = cursor, limit = limit)
                    .onSuccess { page ->
                        _uiState.update { it.copy(isLoadingShopItems = false, isLoadingMoreShopItems = false, shopItems = if (isLoadMore) it.shopItems + page.items else page.items, shopItemsNextCursor = page.nextCursor, canLoadMoreShopItems = page.hasNext) }
                    }
                    .onFailure { error ->
                        _uiState.update { it.copy(isLoadingShopItems = false, isLoadingMoreShopItems = false, error = error.message) }
                    }
        }
        shopItemsJob = job
        return job
    }

    /**
     * Returns null and starts nothing without a token or user. Cached customer orders go into
     * state at once when none are shown; the compareAndSet loop retries until its write lands, as
     * update does. After that, the fetch runs only when forced or once 120 seconds have passed.
     */
    private fun loadOrders(forceRefresh: Boolean = false): Job? {
        if (_uiState.value.authToken == null) {
            return null
        }
        val userKey = _uiState.value.user
                ?.cacheKey()
                ?: return null
        val cached = cacheStore.loadOrders(userKey, "customer")
        if (cached != null && _uiState.value.orders.isEmpty()) {
            do {
                val currentState = _uiState.value
                val newState = currentState.copy(orders = cached)
            } while (!_uiState.compareAndSet(currentState, newState))
        }
        if (!forceRefresh && !shouldRefresh(lastCustomerOrdersRefreshMillis)) {
            return null
        }
        return viewModelScope.launch {
            do {
                val currentState = _uiState.value
                val newState = currentState.copy(isLoadingOrders = currentState.orders.isEmpty())
            } while (!_uiState.compareAndSet(currentState, newState))
            // Offline there is no request: the cached orders, read again if the first read found
            // none, replace the list, or else the current list stays.
            if (!uiState.value.isOnline) {
                _uiState.update { it.copy(orders = cached ?: cacheStore.loadOrders(userKey, "customer") ?: it.orders, isLoadingOrders = false) }
                return@launch
            }
            repository.getOrders()
                    .onSuccess { orders ->
                        lastCustomerOrdersRefreshMillis = nowMillis()
                        cacheStore.saveOrders(userKey, "customer", orders)
                        // Keep the existing list instance when nothing changed.
                        _uiState.update { it.copy(orders = if (orders == it.orders) it.orders else orders, isLoadingOrders = false) }
                    }
                    .onFailure { error ->
                        val staleOrders = cacheStore.loadOrders(userKey, "customer")
                        // A failed fetch shows the cached orders and hides the error when a cache
                        // exists; the error text appears only when there is no cache to fall back
                        // on.
                        _uiState.update { it.copy(orders = staleOrders ?: it.orders, isLoadingOrders = false, error = if (staleOrders == null) error.message else null) }
                    }
        }
    }

    // Loads the seller's dashboard orders, from the cache when offline or from the repository otherwise.
    private fun loadDashboardOrders(forceRefresh: Boolean = false): Job? {
        if (_uiState.value.authToken == null) return null
        val currentUser = _uiState.value.user ?: return null
        val userKey = currentUser.cacheKey() ?: return null
        val cachedOrders = cacheStore.loadOrders(userKey, "seller")
        if (cachedOrders != null && _uiState.value.dashboardOrders.isEmpty()) {
            _uiState.update { it.copy(dashboardOrders = cachedOrders) }
        }
        if (!forceRefresh && !shouldRefresh(lastDashboardOrdersRefreshMillis)) return null
        // previousOrders is taken before the request, from state or else the cache. Notifications
        // for new orders go out only when some earlier list was known, so a first fetch with no
        // cache and no orders shown does not announce every existing order. Example: known [A, B]
        // and fetched [A, B, C] notify once, for C.
        val previousOrders = _uiState.value.dashboardOrders.ifEmpty { cachedOrders.orEmpty() }
        val hasKnownPreviousOrders = cachedOrders != null || previousOrders.isNotEmpty()

        return viewModelScope.launch {
            // Only show the loading indicator when there is nothing to display yet
            _uiState.update { state -> state.copy(isLoadingDashboardOrders = state.dashboardOrders.isEmpty()) }
            if (!uiState.value.isOnline) {
                _uiState.update { state ->
                    state.copy(
                        dashboardOrders = cachedOrders ?: cacheStore.loadOrders(userKey, "seller") ?: state.dashboardOrders,
                        isLoadingDashboardOrders = false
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
                    cacheStore.saveOrders(userKey, "seller", orders)
                    _uiState.update { state ->
                        state.copy(
                            dashboardOrders = if (orders == state.dashboardOrders) state.dashboardOrders else orders,
                            isLoadingDashboardOrders = false
                        )
                    }
                    // After seller orders load, managed-business items are loaded again without
                    // forcing, so they refresh only past the throttle or when a business has no
                    // items yet.
                    loadContextShopItemsForManagedBusinesses()
                }
                .onFailure { error ->
                    val fallbackOrders = cacheStore.loadOrders(userKey, "seller")
                    _uiState.update { state ->
                        state.copy(
                            dashboardOrders = fallbackOrders ?: state.dashboardOrders,
                            isLoadingDashboardOrders = false,
                            error = error.message.takeIf { fallbackOrders == null }
                        )
                    }
                }
        }
    }

    // Loads the customer's conversations, from the cache when offline or from the repository otherwise.
    private fun loadCustomerConversations(forceRefresh: Boolean = false): Job? {
        if (_uiState.value.authToken == null) return null
        val currentUser = _uiState.value.user ?: return null
        val userKey = currentUser.cacheKey() ?: return null
        val cachedRawConversations = cacheStore.loadConversations(userKey, "customer")
        val cachedConversations = cachedRawConversations
            ?.let { sortConversations(it).let { sorted -> filterVisibleConversations(userKey, sorted) } }
        if (cachedConversations != null && _uiState.value.conversations.isEmpty()) {
            _uiState.update { it.copy(conversations = cachedConversations) }
        }
        if (!forceRefresh && !shouldRefresh(lastCustomerConversationsRefreshMillis)) return null
        val previousConversations = _uiState.value.conversations
        // since is the newest lastMessageAt or updatedAt among the known conversations, held or
        // cached. Fetched conversations then overwrite known ones by uid, so a conversation
        // missing from the response keeps its known version.
        val since = latestConversationTimestamp(previousConversations.ifEmpty { cachedRawConversations.orEmpty() })

        return viewModelScope.launch {
            // Only show the loading indicator when there is nothing to display yet
            _uiState.update { state -> state.copy(isLoadingConversations = state.conversations.isEmpty()) }
            if (!uiState.value.isOnline) {
                _uiState.update { state ->
                    val offlineConversations = cacheStore.loadConversations(userKey, "customer") ?: cachedConversations ?: state.conversations
                    state.copy(
                        conversations = filterVisibleConversations(userKey, sortConversations(offlineConversations)),
                        isLoadingConversations = false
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
                    // The cache gets the enriched list before the visibility filter, so blocked
                    // conversations stay cached, and loadCachedUserData can show them again after
                    // unblocking.
                    cacheStore.saveConversations(userKey, "customer", enrichedConversations)
                    val nextConversations = enrichedConversations
                        .let { sortConversations(it) }
                        .let { filterVisibleConversations(userKey, it) }
                    // A notification goes out when a conversation's unread count rose above the
                    // count shown before the fetch (0 for one not shown), and neither its isMuted
                    // flag nor the local preference says muted. Example: 1 unread before and 3 now
                    // notifies once; 3 before and 3 now does not.
                    nextConversations.forEach { conversation ->
                        val oldUnread = previousConversations.firstOrNull { it.conversationUid == conversation.conversationUid }?.unreadCount ?: 0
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
                    _uiState.update { state ->
                        state.copy(
                            conversations = if (nextConversations == state.conversations) state.conversations else nextConversations,
                            isLoadingConversations = false
                        )
                    }
                }
                .onFailure { error ->
                    val fallbackConversations = cacheStore.loadConversations(userKey, "customer")
                    // On failure, the cached list, or else the held one, is shown filtered and
                    // sorted; the error appears only when there is no cache.
                    _uiState.update { state ->
                        state.copy(
                            conversations = filterVisibleConversations(userKey, sortConversations(fallbackConversations ?: state.conversations)),
                            isLoadingConversations = false,
                            error = error.message.takeIf { fallbackConversations == null }
                        )
                    }
                }
        }
    }

    /**
     * Mirrors loadCustomerConversations for the seller role "entrepreneur", with the same cache
     * seeding, throttle, since value, merge, caching and visibility rules.
     */
    private fun loadDashboardConversations(forceRefresh: Boolean = false): Job? {
        if (uiState.value.authToken == null) return null
        val userKey = uiState.value.user?.let { it.cacheKey() } ?: return null
        val cachedRawConversations = cacheStore.loadConversations(userKey, "entrepreneur")
        val cachedDashboard = cachedRawConversations?.let { cachedConversations ->
            filterVisibleConversations(userKey, sortConversations(cachedConversations))
        }
        if (cachedDashboard != null && uiState.value.dashboardConversations.isEmpty()) {
            _uiState.update { it.copy(dashboardConversations = cachedDashboard) }
        }
        if (!forceRefresh && !shouldRefresh(lastDashboardConversationsRefreshMillis)) {
            return null
        }
        val previous = uiState.value.dashboardConversations
        val lastUpdatedAt = latestConversationTimestamp(
            previous.ifEmpty { cachedRawConversations.orEmpty() }
        )
        return viewModelScope.launch {
            // Only show the loading state when there is nothing to display yet.
            _uiState.update {
                it.copy(isLoadingDashboardConversations = it.dashboardConversations.isEmpty())
            }
            if (!uiState.value.isOnline) {
                _uiState.update {
                    val fallback = cacheStore.loadConversations(userKey, "entrepreneur")
                        ?: cachedDashboard
                        ?: it.dashboardConversations
                    it.copy(
                        dashboardConversations = filterVisibleConversations(userKey, sortConversations(fallback)),
                        isLoadingDashboardConversations = false,
                    )
                }
                return@launch
            }
            repository.getConversations(role = "entrepreneur", lastUpdatedAt = lastUpdatedAt)
                .onSuccess { conversations ->
                    lastDashboardConversationsRefreshMillis = nowMillis()
                    val merged = mergeConversations(previous.ifEmpty { cachedRawConversations.orEmpty() }, conversations)
                    val cacheSafe = merged.map(::enrichConversation)
                    cacheStore.saveConversations(userKey, "entrepreneur", cacheSafe)
                    val sorted = filterVisibleConversations(userKey, sortConversations(cacheSafe))
                    sorted.forEach { conversation ->
                        val previousConversation = previous.find {
                            it.conversationUid == conversation.conversationUid
                        }
                        val isNewMessage = conversation.unreadCount > (previousConversation?.unreadCount ?: 0)
                        if (
                            isNewMessage &&
                            !conversation.isMuted &&
                            !cacheStore.isConversationMuted(userKey, conversation.conversationUid)
                        ) {
                            // Seller notifications are titled by customer name, then email, then
                            // business name, then a fixed text.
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
                            isLoadingDashboardConversations = false,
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
                            isLoadingDashboardConversations = false,
                            error = if (fallback == null) error.message else null,
                        )
                    }
                }
        }
    }

    /**
     * Orders are compared by managementKey(). Orders that disappeared are ignored, and each new
     * one gets its own notification with the buyer's display name, worded as a booking when
     * isBooking() says so.
     */
    private fun notifyForNewDashboardOrders(previousOrders: List<Order>, currentOrders: List<Order>) {
        val previousKeys = previousOrders.map { it.managementKey() }.toSet()
        val newOrders = currentOrders.filter { it.managementKey() !in previousKeys }
        newOrders.forEach { order ->
            val booking = order.isBooking()
            val title = if (booking) "Nieuwe boeking" else "Nieuwe bestelling"
            val body = if (booking) {
                "${order.buyerDisplayName()} heeft een boeking geplaatst."
            } else {
                "${order.buyerDisplayName()} heeft een bestelling geplaatst."
            }
            NotificationHelper.showOrderNotification(
                getApplication(),
                title = title,
                body = body,
                orderKey = order.managementKey(),
                businessId = notificationBusinessId(order),
                role = "seller",
            )
        }
    }

    /**
     * Prefers the business's businessUid, then its id, then the order's businessId, then the first
     * item with a non-blank businessId; null when none exists.
     */
    private fun notificationBusinessId(order: Order): String? {
        return order.business?.revenueBusinessId()
            ?: order.businessId?.takeIf { it.isNotBlank() }
            ?: order.items.orEmpty().firstNotNullOfOrNull { it.businessId?.takeIf(String::isNotBlank) }
    }

    /**
     * Shows cached and queued messages at once, then fetches from the server unless a recent
     * refresh makes that unnecessary. forceRefresh skips that throttle.
     */
    private fun loadMessages(conversationUid: String, forceRefresh: Boolean = false) {
        // Returns without a token or user. A blocked conversation is closed with an error and not
        // fetched. Cached messages merged with the queue are shown first, and the cached
        // conversation replaces the open one when present. The fetch is then throttled per
        // conversation uid.
        if (uiState.value.authToken == null) return
        val user = uiState.value.user ?: return
        val userKey = user.cacheKey() ?: return
        if (cacheStore.isConversationBlocked(userKey, conversationUid)) {
            _uiState.update {
                it.copy(
                    chatMessages = emptyList(),
                    selectedConversation = null,
                    error = "Dit gesprek is geblokkeerd",
                )
            }
            return
        }

        val cachedMessages = cacheStore.loadMessages(userKey, conversationUid)
        val selectedConversation = uiState.value.selectedConversation
        val pendingMessages = cacheStore.pendingMessagesForConversation(userKey, conversationUid)
        val cachedMessageList = cachedMessages?.messages.orEmpty()

        if (cachedMessages != null || pendingMessages.isNotEmpty()) {
            _uiState.update {
                it.copy(
                    chatMessages = mergePendingMessages(
                        userKey = userKey,
                        conversationUid = conversationUid,
                        messages = cachedMessages?.messages.orEmpty(),
                    ),
                    selectedConversation = cachedMessages?.conversation ?: selectedConversation ?: it.selectedConversation,
                    pendingMessageCount = cacheStore.pendingMessages(userKey).size,
                )
            }
        }

        if (!forceRefresh && !shouldRefresh(lastMessagesRefreshMillis[conversationUid] ?: 0L)) return

        // The spinner shows only when no messages are on screen; offline, the job only clears it
        // and keeps the cached view.
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoadingMessages = it.chatMessages.isEmpty(),
                )
            }
            if (!uiState.value.isOnline) {
                _uiState.update { it.copy(isLoadingMessages = false) }
                return@launch
            }
            // since is the createdAt of the newest non-queued message, from the cache or else from
            // the screen. Cached, shown and fetched messages are merged and saved, and the
            // conversation is marked read. A returned conversation, enriched and with unread 0,
            // replaces the open one.
            repository.getMessages(
                conversationUid = conversationUid,
                since = latestMessageTimestamp(
                    cachedMessageList.ifEmpty { uiState.value.chatMessages },
                ),
            ).onSuccess { (conversation, messages) ->
                lastMessagesRefreshMillis[conversationUid] = nowMillis()
                val enrichedConversation = conversation?.let { enrichConversation(it) }?.copy(unreadCount = 0)
                val nextMessages = mergeFetchedMessages(
                    userKey = userKey,
                    conversationUid = conversationUid,
                    cachedMessages = cachedMessageList + uiState.value.chatMessages,
                    fetchedMessages = messages,
                )
                cacheStore.saveMessages(
                    userKey = userKey,
                    conversationUid = conversationUid,
                    conversation = enrichedConversation ?: uiState.value.selectedConversation,
                    messages = nextMessages,
                )
                markConversationReadLocally(userKey, conversationUid)
                _uiState.update {
                    it.copy(
                        isLoadingMessages = false,
                        selectedConversation = enrichedConversation ?: it.selectedConversation?.copy(
                            unreadCount = 0,
                        ),
                        chatMessages = if (nextMessages == it.chatMessages) it.chatMessages else nextMessages,
                        pendingMessageCount = cacheStore.pendingMessages(userKey).size,
                    )
                }
            }.onFailure { error ->
                val fallback = cacheStore.loadMessages(userKey, conversationUid)
                // On failure, the cached messages with the queue are shown and the error hidden;
                // with no cache, the shown messages stay and the error appears.
                _uiState.update {
                    it.copy(
                        isLoadingMessages = false,
                        chatMessages = fallback?.let { cached ->
                            mergePendingMessages(
                                userKey = userKey,
                                conversationUid = conversationUid,
                                messages = cached.messages,
                            )
                        } ?: it.chatMessages,
                        error = if (fallback != null) null else error.message,
                    )
                }
            }
        }
    }

    /**
     * Returns without a user. The local id "pending_<UUID>" and createdAt "pending:<millis>" mark
     * the message as queued: merges drop such entries and rebuild them from the queue, and
     * parseSortMillis orders it by its creation time among sent messages. It is also saved into
     * the conversation's message cache, and isSendingMessage is cleared.
     */
    private fun queuePendingMessage(conversation: Conversation, body: String) {
        val user = uiState.value.user ?: return
        // The message is queued before the count below is taken, so pendingMessageCount
        // includes it.
        val userKey = user.cacheKey()
        val pending = PendingChatMessage(
            localId = "pending_${UUID.randomUUID()}",
            conversationUid = conversation.conversationUid,
            body = body,
            createdAtMillis = System.currentTimeMillis(),
        )
        cacheStore.enqueuePendingMessage(userKey, pending)
        val messages = mergePendingMessages(
            userKey = userKey,
            conversationUid = conversation.conversationUid,
            messages = uiState.value.chatMessages + pending.toChatMessage(user),
        )
        cacheStore.saveMessages(userKey, conversation.conversationUid, conversation, messages)
        _uiState.update {
            it.copy(
                chatMessages = messages,
                isSendingMessage = false,
                pendingMessageCount = cacheStore.pendingMessages(userKey).size,
                message = "Bericht opgeslagen. We versturen het zodra je online bent.",
            )
        }
    }

    /**
     * Runs only when online, with a token and a user. Queued messages are sent one by one in queue
     * order. A failure leaves that message queued for the next reconnect or login, and later
     * messages are still tried. A sent message leaves the queue, and when its conversation is open
     * its local bubble is removed and the messages refetched. With two sent, the message reads "2
     * bericht(en) gesynchroniseerd", and the list for the tab in view reloads.
     */
    private fun syncPendingMessages() {
        val user = _uiState.value.user ?: return
        val userKey = user.cacheKey() ?: return
        if (!_uiState.value.isOnline || _uiState.value.authToken.isNullOrBlank()) return
        viewModelScope.launch {
            val pendingMessages = cacheStore.pendingMessages(userKey)
            if (pendingMessages.isEmpty()) return@launch
            var sentCount = 0
            pendingMessages.forEach { pending ->
                repository.sendMessage(pending.conversationUid, pending.body).fold(
                    onSuccess = {
                        sentCount++
                        cacheStore.removePendingMessage(userKey, pending.localId)
                        if (_uiState.value.selectedConversation?.conversationUid == pending.conversationUid) {
                            _uiState.update { state ->
                                state.copy(
                                    chatMessages = state.chatMessages.filterNot { it.messageUid == pending.localId },
                                    pendingMessageCount = cacheStore.pendingMessages(userKey).size,
                                )
                            }
                            loadMessages(pending.conversationUid, forceRefresh = true)
                        }
                    },
                    onFailure = { },
                )
            }
            _uiState.update { state ->
                state.copy(
                    pendingMessageCount = cacheStore.pendingMessages(userKey).size,
                    message = if (sentCount > 0) "$sentCount bericht(en) gesynchroniseerd" else state.message,
                )
            }
            if (sentCount > 0) {
                if (_uiState.value.activeTab == MainTab.Dashboard) {
                    loadDashboardConversations(forceRefresh = true)
                } else {
                    loadCustomerConversations(forceRefresh = true)
                }
            }
        }
    }

    /**
     * Runs only with a token; whether anything is pending and gets sent is left to
     * ConsentRepository.
     */
    private fun syncPendingConsent() {
        if (_uiState.value.authToken.isNullOrBlank()) return
        viewModelScope.launch {
            consentRepository.syncPendingConsentIfPossible()
        }
    }

    /**
     * Cancels the conversation's notification and zeroes its unread count in both lists, and in
     * the open conversation if it is this one. Each role's cache is rewritten from the list in
     * state, or from the cached list when state's list is empty, so the read state persists before
     * the list has loaded. With neither list present, that cache is left alone.
     */
    private fun markConversationReadLocally(userKey: String, conversationUid: String) {
        NotificationHelper.cancelMessageNotification(getApplication(), conversationUid)
        val cachedCustomer = cacheStore.loadConversations(userKey, "customer")
        val cachedDashboard = cacheStore.loadConversations(userKey, "entrepreneur")
        _uiState.update { state ->
            state.copy(
                conversations = markRead(state.conversations, conversationUid),
                dashboardConversations = markRead(state.dashboardConversations, conversationUid),
                selectedConversation = state.selectedConversation?.takeIf { it.conversationUid == conversationUid }?.copy(unreadCount = 0)
                    ?: state.selectedConversation,
            )
        }
        if (_uiState.value.conversations.isNotEmpty() || cachedCustomer != null) {
            val baseList = if (_uiState.value.conversations.isEmpty()) cachedCustomer.orEmpty() else _uiState.value.conversations
            cacheStore.saveConversations(userKey, "customer", markRead(baseList, conversationUid))
        }
        if (_uiState.value.dashboardConversations.isNotEmpty() || cachedDashboard != null) {
            val baseList = if (_uiState.value.dashboardConversations.isEmpty()) cachedDashboard.orEmpty() else _uiState.value.dashboardConversations
            cacheStore.saveConversations(userKey, "entrepreneur", markRead(baseList, conversationUid))
        }
    }

    private fun markRead(conversations: List<Conversation>, conversationUid: String): List<Conversation> {
        return conversations.map { conversation ->
            if (conversation.conversationUid == conversationUid) {
                conversation.copy(unreadCount = 0)
            } else {
                conversation
            }
        }
    }

    /**
     * Fetched conversations overwrite existing ones with the same uid, so the response wins; the
     * result is then sorted newest first.
     */
    private fun mergeConversations(
        existing: List<Conversation>,
        fetched: List<Conversation>,
    ): List<Conversation> {
        val merged = linkedMapOf<String, Conversation>()
        existing.forEach { conversation -> merged[conversation.conversationUid] = conversation }
        fetched.forEach { conversation -> merged[conversation.conversationUid] = conversation }
        return sortConversations(merged.values.toList())
    }

    /**
     * Newest first by lastMessageAt, else updatedAt; a conversation with neither parseable sorts
     * as 0, at the end. sortedByDescending is stable, so ties keep their order.
     */
    private fun sortConversations(conversations: List<Conversation>): List<Conversation> {
        return conversations.sortedByDescending { conversationSortMillis(it) }
    }

    /**
     * Returns the raw text of the newest conversation's lastMessageAt, or its updatedAt when
     * lastMessageAt is null. A blank result gives null, as does an empty list.
     */
    private fun latestConversationTimestamp(conversations: List<Conversation>): String? {
        return conversations
            .maxByOrNull { conversationSortMillis(it) }
            ?.let { it.lastMessageAt ?: it.updatedAt }
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * Queued messages are excluded both by their id prefix and by a createdAt starting with
     * "pending:".
     */
    private fun latestMessageTimestamp(messages: List<ChatMessage>): String? {
        return messages
            .filterNot { it.messageUid.startsWith("pending_") }
            .maxByOrNull { it.messageSortMillis() }
            ?.createdAt
            ?.takeIf { it.isNotBlank() && !it.startsWith("pending:") }
    }

    /**
     * Cached messages go in first and fetched ones after, so a fetched copy replaces a cached one
     * with the same uid. Entries with a "pending_" id and hidden ids are dropped, and the queue is
     * then appended as fresh entries, so a queued message that has since been sent no longer shows
     * as queued. The result is in time order, with unparseable times last.
     */
    private fun mergeFetchedMessages(
        userKey: String,
        conversationUid: String,
        cachedMessages: List<ChatMessage>,
        fetchedMessages: List<ChatMessage>,
    ): List<ChatMessage> {
        val hiddenIds = cacheStore.hiddenMessageIds(userKey, conversationUid)
        val merged = linkedMapOf<String, ChatMessage>()
        (cachedMessages + fetchedMessages).forEach { msg ->
            if (!msg.messageUid.startsWith("pending_") && msg.messageUid !in hiddenIds) merged[msg.messageUid] = msg
        }
        val pending = cacheStore.pendingMessagesForConversation(userKey, conversationUid)
            .map { it.toChatMessage(_uiState.value.user) }
        return (merged.values + pending)
            .distinctBy { it.messageUid }
            .sortedBy { it.messageSortMillis() }
    }

    /**
     * Rebuilds a message list with the queue and hidden ids applied, without adding fetched
     * messages.
     */
    private fun mergePendingMessages(
        userKey: String,
        conversationUid: String,
        messages: List<ChatMessage>,
    ): List<ChatMessage> {
        return mergeFetchedMessages(userKey, conversationUid, messages, emptyList())
    }

    /**
     * Drops conversations that are hidden or blocked for this user; the blocked check asks the
     * store once per conversation.
     */
    private fun filterVisibleConversations(userKey: String, conversations: List<Conversation>): List<Conversation> {
        val hiddenIds = cacheStore.hiddenConversationIds(userKey)
        return conversations.filter {
            it.conversationUid !in hiddenIds &&
                !cacheStore.isConversationBlocked(userKey, it.conversationUid)
        }
    }

    private fun conversationSortMillis(conversation: Conversation): Long {
        return parseSortMillis(conversation.lastMessageAt) ?: parseSortMillis(conversation.updatedAt) ?: 0L
    }

    /**
     * Long.MAX_VALUE puts a message with an unreadable time at the end, after the newest one.
     */
    private fun ChatMessage.messageSortMillis(): Long {
        return parseSortMillis(createdAt) ?: Long.MAX_VALUE
    }

    // Accepts "pending:<millis>" markers, offset timestamps, and local timestamps without offset.
    private fun parseSortMillis(value: String?): Long? {
        val normalized = value?.trim().orEmpty()
        if (normalized.isBlank()) {
            return null
        }
        if (normalized.startsWith("pending:")) {
            return normalized.removePrefix("pending:").toLongOrNull()
        }
        // A space between date and time becomes "T" so the ISO parsers accept it. A value with an
        // offset is parsed as given; otherwise fractional seconds are cut and the value is read as
        // local time in the device's zone. "pending:1500" gives 1500, while "pending:x" and
        // unparseable text give null.
        val candidate = normalized.replace(" ", "T")
        return runCatching {
            OffsetDateTime.parse(candidate).toInstant().toEpochMilli()
        }.recoverCatching {
            val local = candidate.substringBefore(".")
            LocalDateTime.parse(local, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
        }.getOrNull()
    }

    /**
     * Fills a missing businessPhoto from the loaded businesses list, matched by id or businessUid
     * ignoring case, and keeps any existing businessName. A conversation that already has a photo,
     * has no businessId, or has no match is returned unchanged, so the result depends on
     * loadBusinesses having run.
     */
    private fun enrichConversation(conversation: Conversation): Conversation {
        if (!conversation.businessPhoto.isNullOrBlank()) {
            return conversation
        }

        val businessKey = conversation.businessId?.takeIf { it.isNotBlank() } ?: return conversation
        val matchedBusiness = uiState.value.businesses.firstOrNull { business ->
            business.id.equals(businessKey, ignoreCase = true) ||
                business.businessUid?.equals(businessKey, ignoreCase = true) == true
        } ?: return conversation

        return conversation.copy(
            businessName = conversation.businessName ?: matchedBusiness.name,
            businessPhoto = matchedBusiness.photo,
        )
    }

    /**
     * Presents a queued message as a ChatMessage with senderRole "pending", the local id and the
     * "pending:<millis>" time; the sender fields are null when there is no user.
     */
    private fun PendingChatMessage.toChatMessage(user: AuthUser?): ChatMessage {
        return ChatMessage(
            messageUid = localId,
            conversationUid = conversationUid,
            senderUserId = user?.id,
            senderRole = "pending",
            senderName = user?.fullName,
            body = body,
            createdAt = "pending:$createdAtMillis",
        )
    }

    /**
     * Decided by the Dutch text of the message, so only failures worded that way count as network
     * failures; any other text is treated as a real error.
     */
    private fun Throwable.isNetworkFailure(): Boolean {
        val message = message.orEmpty()
        return message.contains("Netwerkfout", ignoreCase = true) ||
            message.contains("server onbereikbaar", ignoreCase = true)
    }

    /**
     * Zero means never fetched and always passes. Otherwise 120,000 ms must have passed: after a
     * fetch at 1,000, a call at 120,999 is skipped and one at 121,000 runs.
     */
    private fun shouldRefresh(lastRefreshMillis: Long): Boolean = lastRefreshMillis == 0L || nowMillis() - lastRefreshMillis >= REFRESH_THROTTLE_MS

    private fun nowMillis(): Long = System.currentTimeMillis()

    /**
     * Uses the normalized tier: "gratis" and "klein" get their own texts, and any other result,
     * null included, gets the Professional text.
     */
    private fun planLimitMessage(tier: String?): String {
        return when (PlanPricing.normalizeTier(tier)) {
            "gratis" -> "Starter ondersteunt maximaal 3 producten of diensten. Upgrade naar Ondernemer om tot 10 items te plaatsen."
            "klein" -> "Ondernemer ondersteunt maximaal 10 producten of diensten. Upgrade naar Professional om tot 25 items te plaatsen en klantbeheer, planning en verkoopinzichten te gebruiken."
            else -> "Professional ondersteunt maximaal 25 producten of diensten."
        }
    }

    /**
     * Without a business, the fallback tier decides. With one, only an ACTIVE subscription uses
     * the business's own tier; PENDING_VERIFICATION gets "klein" and every other status "gratis".
     * Example: a business on a higher tier whose subscription has EXPIRED gets the "gratis" item
     * limit and price cap.
     */
    private fun Business?.effectiveLimitPlan(fallbackTier: String? = null): PlanUiModel {
        if (this == null) {
            return PlanPricing.forTier(fallbackTier)
        }
        val status = toSubscriptionState().normalizedStatus
        val effectiveTier = when (status) {
            com.daltalix.nativeapp.billing.SubscriptionStatus.ACTIVE -> planTier
            com.daltalix.nativeapp.billing.SubscriptionStatus.PENDING_VERIFICATION -> "klein"
            com.daltalix.nativeapp.billing.SubscriptionStatus.PENDING_PAYMENT,
            com.daltalix.nativeapp.billing.SubscriptionStatus.EXPIRED,
            com.daltalix.nativeapp.billing.SubscriptionStatus.CANCELLED,
            com.daltalix.nativeapp.billing.SubscriptionStatus.UNKNOWN,
            -> "gratis"
        }
        return PlanPricing.forTier(effectiveTier)
    }

    // Bundles the callbacks the screens use to trigger view model operations.
    data class Actions(
        val onTabSelected: (MainTab) -> Unit,
        val onRefresh: () -> Unit,
        val onShowLogin: () -> Unit,
        val onShowRegister: () -> Unit,
        val onDismissAuth: () -> Unit,
        val onToggleAuthMode: () -> Unit,
        val onLogin: (String, String) -> Unit,
        val onRegister: (String, String, String, String, String, String) -> Unit,
        val onSignupCompleted: (Session, Boolean, String?, String?, String?, String?) -> Unit,
        val onSelectBusinessPlan: (String, BillingPeriod) -> Unit,
        val onRefreshSubscriptionStatus: () -> Unit,
        val onLogout: () -> Unit,
        val onAddToCart: (ShopItem) -> Unit,
        val onChangeCartQuantity: (ShopItem, Int) -> Unit,
        val onPlaceOrder: () -> Unit,
        val onDirectOrder: (ShopItem) -> Unit,
        val onRefreshOrders: () -> Unit,
        val onOpenAccountInvoices: () -> Unit,
        val onSubmitSupportMessage: (SupportMessageType, String, String, String, String) -> Unit,
        val onLoadMoreShopItems: () -> Unit,
        val onTrimShopItemsWindow: () -> Unit,
        val onLoadMoreDiscoverItems: () -> Unit,
        val onTrimDiscoverWindow: () -> Unit,
        val onRestartDiscoverFeed: () -> Unit,
        val onDiscoverPageChanged: (Int) -> Unit,
        val onToggleDiscoverLike: (ShopItem) -> Unit,
        val onSearchQueryChange: (String) -> Unit,
        val onShopTypeFilterChange: (ShopItemType?) -> Unit,
        val onSelectItem: (ShopItem?) -> Unit,
        val onSelectBusiness: (Business?) -> Unit,
        val onSelectManagedBusiness: (Business) -> Unit,
        val onClearManagedBusinessSelection: () -> Unit,
        val onSelectConversation: (Conversation?) -> Unit,
        val onStartConversation: (String, String, String?, String?) -> Unit,
        val onStartDashboardConversation: (String, String, String?, String?) -> Unit,
        val onRefreshConversations: () -> Unit,
        val onSendMessage: (String, MultipartBody.Part?) -> Unit,
        val onDeleteMessage: (ChatMessage) -> Unit,
        val onDeleteConversation: (Conversation) -> Unit,
        val onBlockConversation: (Conversation) -> Unit,
        val onUnblockConversation: (String) -> Unit,
        val onMuteConversation: (Conversation) -> Unit,
        val onUnmuteConversation: (String) -> Unit,
        val onCreateShopItem: (String, String, String, String, String, String, String, String, String, MultipartBody.Part) -> Unit,
        val onUpdateShopItem: (ShopItem, String, String, String, String, String, String, String, String, String, MultipartBody.Part?) -> Unit,
        val onDeleteShopItem: (ShopItem) -> Unit,
        val onUpdateOrderStatus: (Order, String) -> Unit,
        val onUpdateProfilePhoto: (MultipartBody.Part) -> Unit,
        val onUpdateProfile: (String, String) -> Unit,
        val onThemeSelected: (String) -> Unit,
        val onOptionalAnalyticsConsentChange: (Boolean) -> Unit,
        val onDismissCheckoutSuccess: () -> Unit,
        val onDismissMessage: () -> Unit,
        val onDismissSupportSubmissionConfirmation: () -> Unit,
    )

    /**
     * REFRESH_THROTTLE_MS is the window used by shouldRefresh, and
     * DEFAULT_FEATURED_REFRESH_SECONDS is the retry delay after a failed featured load. The role
     * names are used only by loadCachedUserData; the other loaders write the same strings inline,
     * so a change must be made in both places.
     */
    private companion object {
        const val ACCOUNT_TARGET_INVOICES = "invoices"
        const val DASHBOARD_TARGET_INCOMING = "incoming"
        const val CUSTOMER_ROLE = "customer"
        const val SELLER_ROLE = "seller"
        const val ENTREPRENEUR_ROLE = "entrepreneur"
        const val PENDING_MESSAGE_PREFIX = "pending_"
        const val DEFAULT_FEATURED_REFRESH_SECONDS = 7_200L
        const val BACKGROUND_REFRESH_INTERVAL_MILLIS = 120_000L
        const val REFRESH_THROTTLE_MS = 120_000L
    }
}
