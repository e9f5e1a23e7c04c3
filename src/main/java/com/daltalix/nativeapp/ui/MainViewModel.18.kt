package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.OfflineCacheStore
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.ChatMessage
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.onboarding.consent.ConsentRepository
import com.daltalix.nativeapp.util.NotificationHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(
    application: Application,
    private val cacheStore: OfflineCacheStore,
    private val consentRepository: ConsentRepository,
) : AndroidViewModel(application) {

    private val repository = DaltalixRepository()
    private val _uiState = MutableStateFlow(MainUiState(isLoading = true))
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    private fun syncPendingMessages() {
        val user = _uiState.value.user ?: return
        val userKey = cacheKey(user) ?: return
        // Sync needs a user key, connectivity and a non-blank token. Otherwise pending messages
        // stay queued until a later call.
        if (!_uiState.value.isOnline || _uiState.value.authToken.isNullOrBlank()) return
        viewModelScope.launch {
            val pendingMessages = cacheStore.pendingMessages(userKey)
            if (pendingMessages.isEmpty()) return@launch
            var sentCount = 0
            // A failed send is left in the store, so the next sync retries it. Only successes are
            // removed and counted.
            pendingMessages.forEach { pending ->
                repository.sendMessage(pending.conversationUid, pending.body).fold(
                    onSuccess = {
                        sentCount++
                        cacheStore.removePendingMessage(userKey, pending.localId)
                        if (_uiState.value.selectedConversation?.conversationUid == pending.conversationUid) {
                            // Drops the local placeholder, whose messageUid equals the pending
                            // localId, before reloading. This keeps the open chat from showing the
                            // message twice.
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
            // Recounts from the store rather than subtracting sentCount, so failed sends still
            // show as pending.
            _uiState.update { state ->
                state.copy(
                    pendingMessageCount = cacheStore.pendingMessages(userKey).size,
                    message = if (sentCount > 0) "$sentCount bericht(en) gesynchroniseerd" else state.message,
                )
            }
            // Only the list of the active tab is refreshed after a successful sync.
            if (sentCount > 0) {
                if (_uiState.value.activeTab == MainTab.Dashboard) {
                    loadDashboardConversations(forceRefresh = true)
                } else {
                    loadCustomerConversations(forceRefresh = true)
                }
            }
        }
    }

    private fun syncPendingConsent() {
        if (_uiState.value.authToken.isNullOrBlank()) return
        viewModelScope.launch {
            consentRepository.syncPendingConsentIfPossible()
        }
    }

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
        // The cache is rewritten only if this list is loaded in memory or already cached. The
        // in-memory list is preferred over the stored copy.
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
     * For a duplicate conversationUid the fetched entry replaces the existing one. For example,
     * existing [A(t=5), B(t=3)] with fetched [B(t=9)] gives [B(9), A(5)].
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

    private fun sortConversations(conversations: List<Conversation>): List<Conversation> {
        return conversations.sortedByDescending { conversationSortMillis(it) }
    }

    /**
     * Takes lastMessageAt, or updatedAt, from the newest conversation. A blank value becomes null.
     */
    private fun latestConversationTimestamp(conversations: List<Conversation>): String? {
        return conversations
            .maxByOrNull { conversationSortMillis(it) }
            ?.let { it.lastMessageAt ?: it.updatedAt }
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * Local placeholders are ignored, so the timestamp always comes from a message that has a
     * server-side createdAt.
     */
    private fun latestMessageTimestamp(messages: List<ChatMessage>): String? {
        return messages
            .filterNot { it.messageUid.startsWith("pending_") }
            .maxByOrNull { messageSortMillis(it) }
            ?.createdAt
            ?.takeIf { it.isNotBlank() && !it.startsWith("pending:") }
    }

    /**
     * Fetched messages overwrite cached ones with the same uid. Hidden messages and stale
     * "pending_" entries are dropped. The store's current pending messages are then added back, so
     * each appears exactly once.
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
        // distinctBy keeps the first occurrence, so a server message wins over a pending one
        // sharing its uid.
        return (merged.values + pending)
            .distinctBy { it.messageUid }
            .sortedBy { messageSortMillis(it) }
    }

    private fun mergePendingMessages(
        userKey: String,
        conversationUid: String,
        messages: List<ChatMessage>,
    ): List<ChatMessage> {
        // Re-applies hidden and pending filtering to messages that are already loaded, without
        // fetched data.
        return mergeFetchedMessages(userKey, conversationUid, messages, emptyList())
    }

    /**
     * Hidden and blocked conversations are both excluded.
     */
    private fun filterVisibleConversations(userKey: String, conversations: List<Conversation>): List<Conversation> {
        val hiddenIds = cacheStore.hiddenConversationIds(userKey)
        return conversations.filter {
            it.conversationUid !in hiddenIds &&
                !cacheStore.isConversationBlocked(userKey, it.conversationUid)
        }
    }

    /**
     * A missing or unparseable timestamp sorts as 0, placing that conversation last in descending
     * order.
     */
    private fun conversationSortMillis(conversation: Conversation): Long {
        return parseSortMillis(conversation.lastMessageAt) ?: parseSortMillis(conversation.updatedAt) ?: 0L
    }

}
