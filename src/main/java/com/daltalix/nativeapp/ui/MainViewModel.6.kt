package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.OfflineCacheStore
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.ShopItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = DaltalixRepository()
    private val cacheStore = OfflineCacheStore(application)
    private val _uiState = MutableStateFlow(MainUiState())
    private val uiState: StateFlow<MainUiState> = _uiState

    fun openSharedItem(itemId: String?) {
        // Null, empty or whitespace-only ids are ignored.
        val safeId = itemId?.trim().orEmpty()
        if (safeId.isBlank()) return
        _uiState.update {
            it.copy(
                selectedTab = MainTab.Shop,
                selectedItem = ShopItem(id = safeId, name = safeId, businessId = "", businessName = "", price = 0.0),
                selectedBusiness = null,
                selectedConversation = null,
                selectedShopItemLoading = true
            )
        }
        loadShopItemDetail(safeId)
    }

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

    fun toggleDiscoverLike(item: ShopItem) {
        val userKey = uiState.value.user?.cacheKey().orEmpty()
        // Without a user cache key nothing changes except the login dialog opening in login mode.
        if (userKey.isBlank()) {
            _uiState.update {
                it.copy(
                    showAuthDialog = true,
                    authRegisterMode = false,
                    authNotice = "Log eerst in om items te liken."
                )
            }
            return
        }
        // An item counts as liked if its own flag is set or the cached liked list holds an entry
        // with the same management key.
        val currentLiked = item.isLiked || uiState.value.likedItems.any { it.managementKey() == item.managementKey() }
        val nextLiked = !currentLiked
        val previousLikedItems = uiState.value.likedItems
        // Clamped so a stale count cannot go negative: a liked item showing 0 likes becomes 0, not
        // -1.
        val optimisticCount = (item.likesCount + if (currentLiked) -1 else 1).coerceAtLeast(0)
        // Shown right away; reverted if the request fails.
        val optimisticItem = item.copy(isLiked = nextLiked, likesCount = optimisticCount)
        // The cache is written before the request so the optimistic state survives until the
        // server answers.
        val optimisticLikedItems = cacheStore.setLikedItem(userKey, optimisticItem, nextLiked)
        _uiState.update {
            it.withUpdatedShopItem(optimisticItem).copy(
                likedItems = optimisticLikedItems
            )
        }
        viewModelScope.launch {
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
                    // On failure the untouched item and the liked list captured before the toggle
                    // are restored, matching the cache rollback above.
                    _uiState.update {
                        it.withUpdatedShopItem(item).copy(
                            authNotice = error.message ?: "Kon like niet bijwerken.",
                            likedItems = previousLikedItems
                        )
                    }
                }
        }
    }

    fun selectManagedBusiness(business: Business) {
        // Businesses without a management id are ignored.
        val targetId = business.primaryManagementId() ?: return
        _uiState.update {
            it.copy(
                chatMessages = emptyList(),
                selectedItem = null,
                selectedBusiness = null,
                selectedConversation = null,
                utilityShopItemsBusinessId = targetId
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
                utilityShopItemsBusinessId = null
            )
        }
    }

    fun selectConversation(conversation: Conversation?) {
        val userKey = uiState.value.user?.cacheKey()
        val selectedConversation = conversation?.copy(unreadCount = 0)
        val cachedMessages = if (conversation != null && userKey != null) cacheStore.loadMessages(userKey, conversation.conversationUid) else null
        // Messages shown during the switch come from the cache merged with pending sends, else the
        // current list if the same conversation is reopened, else nothing.
        val transitionMessages = if (conversation == null) {
            emptyList()
        } else if (cachedMessages != null && userKey != null) {
            mergePendingMessages(userKey, conversation.conversationUid, cachedMessages.messages)
        } else if (conversation.conversationUid == uiState.value.selectedConversation?.conversationUid) {
            uiState.value.chatMessages
        } else emptyList()
        _uiState.update { it.copy(selectedConversation = selectedConversation, chatMessages = transitionMessages) }
        // Local read marking needs a user key; messages still load without one.
        if (conversation != null && userKey != null) markConversationReadLocally(userKey, conversation.conversationUid)
        if (conversation != null) loadMessages(conversation.conversationUid)
    }

    fun startConversation(businessId: String, type: String = "general", bookingUid: String? = null, purchaseUid: String? = null) {
        startConversationForRole(businessId, type, bookingUid, purchaseUid, initiatorRole = null, targetTab = MainTab.Messages, reloadDashboardConversations = false)
    }

    fun startDashboardConversation(businessId: String, type: String = "general", bookingUid: String? = null, purchaseUid: String? = null) {
        startConversationForRole(businessId, type, bookingUid, purchaseUid, initiatorRole = "entrepreneur", targetTab = MainTab.Dashboard, reloadDashboardConversations = true)
    }

    private fun startConversationForRole(businessId: String, type: String, bookingUid: String?, purchaseUid: String?, initiatorRole: String?, targetTab: MainTab, reloadDashboardConversations: Boolean) {
        val token = uiState.value.authToken
        // Without a token no request is made; the login dialog opens with a notice.
        if (token.isNullOrBlank()) { openAuthDialog(registerMode = false); _uiState.update { it.copy(authNotice = "Log eerst in om een bericht te sturen") }; return }
        viewModelScope.launch {
            // The starting flag is cleared on both success and failure.
            _uiState.update { it.copy(startingConversation = true, authNotice = null) }
            repository.startConversation(businessId, type, bookingUid, purchaseUid, initiatorRole).onSuccess { conversation ->
                val enriched = enrichConversation(conversation)
                _uiState.update { it.copy(selectedTab = targetTab, selectedItem = null, selectedBusiness = null, selectedConversation = enriched, startingConversation = false) }
                // Only the list matching the caller's role is reloaded.
                if (reloadDashboardConversations) loadDashboardConversations(true) else loadCustomerConversations(true)
                loadMessages(enriched.conversationUid, true)
            }.onFailure { e -> _uiState.update { it.copy(startingConversation = false, authNotice = e.message) } }
        }
    }

}
