package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.billing.SubscriptionState
import com.daltalix.nativeapp.data.FeaturedEntrepreneursRepository
import com.daltalix.nativeapp.data.OfflineCacheStore
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.remote.ApiClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private var featuredEntrepreneursRefreshJob: Job? = null
    private val repository = DaltalixRepository()
    private val featuredEntrepreneursRepository = FeaturedEntrepreneursRepository(ApiClient.api)
    private val cacheStore = OfflineCacheStore(application)
    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    fun unblockConversation(conversationUid: String) {
        val user = uiState.value.user ?: return
        val userKey = user.cacheKey() ?: return
        // Returns silently when there is no user, no cache key or no stored preference, because
        // the name and avatar must be rewritten with the flag.
        val preference = cacheStore.chatPreference(userKey, conversationUid) ?: return
        cacheStore.setConversationBlocked(
            userKey,
            conversationUid,
            preference.displayName,
            preference.avatarUrl,
            false
        )
        // The cache is written before this call, so the screen reloads from the cache without
        // waiting for the server.
        viewModelScope.launch {
            repository.setConversationBlocked(conversationUid, false)
        }
        loadCachedUserData(userKey)
        // Unblocking also refreshes conversations; muting and unmuting only reload cached data.
        refreshConversations()
        _uiState.update { it.copy(message = "${preference.displayName} gedeblokkeerd") }
    }

    fun muteConversation(conversation: Conversation) {
        val user = uiState.value.user ?: return
        val userKey = user.cacheKey() ?: return
        // Muting needs no stored preference because the title and avatar come from the
        // conversation itself.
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
        // Clears both the info and the error message together.
        _uiState.update { it.copy(message = null, errorMessage = null) }
    }

    fun dismissSupportSubmissionConfirmation() {
        _uiState.update { it.copy(supportSubmissionConfirmation = null) }
    }

    private fun loadFeaturedEntrepreneurs(): Job {
        // A manual load drops any queued timer; the result of this load schedules the next one.
        featuredEntrepreneursRefreshJob?.cancel()
        return viewModelScope.launch {
            // Only show the loading state when nothing has been loaded yet
            _uiState.update { state ->
                val current = state.featuredEntrepreneursState
                // Loading replaces only Idle, Error or Loading states, so a background refresh
                // keeps the current list or empty message on screen until new data arrives.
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
                // After a failure the next attempt waits 7200 seconds (two hours) instead of the
                // server-supplied interval.
                scheduleFeaturedEntrepreneursRefresh(7200L)
            }
        }
    }

    private fun scheduleFeaturedEntrepreneursRefresh(refreshAfterSeconds: Long) {
        // Cancelling first leaves at most one pending refresh timer, so repeated loads never stack
        // timers.
        featuredEntrepreneursRefreshJob?.cancel()
        // Refresh no more often than once a minute
        val delayMillis = refreshAfterSeconds.coerceAtLeast(60L) * 1000L
        featuredEntrepreneursRefreshJob = viewModelScope.launch {
            delay(delayMillis)
            loadFeaturedEntrepreneurs()
        }
    }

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

    private fun loadBusinesses(forceRefresh: Boolean = false): Job = viewModelScope.launch {
        // On failure the current business list is kept as it is.
        repository.getBusinesses(forceRefresh).onSuccess { businesses ->
            _uiState.update { it.copy(businesses = businesses) }
        }
    }

    fun loadMoreShopItems() {
        val state = uiState.value
        // Starts nothing while any shop load is running or when no further page exists.
        if (!state.isLoadingShopItems && !state.isLoadingMoreShopItems && state.canLoadMoreShopItems) {
            loadShopItems(loadMore = true)
        }
    }
}
