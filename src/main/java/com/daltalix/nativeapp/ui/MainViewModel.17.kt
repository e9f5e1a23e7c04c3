package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.OfflineCacheStore
import com.daltalix.nativeapp.data.PendingChatMessage
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.Conversation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.UUID

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val cacheStore = OfflineCacheStore(application)

    /**
     * Last successful fetch time per conversation uid. Kept in memory only, so a new ViewModel
     * fetches again.
     */
    private val lastMessagesRefreshMillis = mutableMapOf<String, Long>()

    val repository = DaltalixRepository()

    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState
    /**
     * Shows cached and queued messages at once, then fetches from the server unless a recent
     * refresh makes that unnecessary. force skips that throttle.
     */
    private fun loadMessages(conversationUid: String, force: Boolean) {
        if (uiState.value.authToken == null) return
        val user = uiState.value.user ?: return
        val userKey = cacheKey(user) ?: return
        // A blocked conversation is cleared from the screen before any cache read, so none of its
        // messages appear.
        if (cacheStore.isConversationBlocked(userKey, conversationUid)) {
            _uiState.update {
                it.copy(
                    chatMessages = emptyList(),
                    selectedConversation = null,
                    chatErrorMessage = "Dit gesprek is geblokkeerd",
                )
            }
            return
        }

        val cachedMessages = cacheStore.loadMessages(userKey, conversationUid)
        val selectedConversation = uiState.value.selectedConversation
        val pendingMessages = cacheStore.pendingMessagesForConversation(userKey, conversationUid)
        val cachedMessageList = cachedMessages?.messages.orEmpty()

        // Queued messages alone are enough to fill the list, even if the conversation has no cache
        // yet.
        if (cachedMessages != null || pendingMessages.isNotEmpty()) {
            _uiState.update {
                it.copy(
                    chatMessages = mergePendingMessages(
                        userKey = userKey,
                        conversationUid = conversationUid,
                        messages = cachedMessages?.messages.orEmpty(),
                    ),
                    selectedConversation = cachedMessages?.conversation ?: selectedConversation ?: it.selectedConversation,
                    pendingOfflineMessageCount = cacheStore.pendingMessages(userKey).size,
                )
            }
        }

        // A conversation with no recorded fetch passes 0L to shouldRefresh.
        if (!force && !shouldRefresh(lastMessagesRefreshMillis[conversationUid] ?: 0L)) return

        viewModelScope.launch {
            // The spinner shows only when nothing is on screen yet.
            _uiState.update {
                it.copy(
                    isLoadingChat = it.chatMessages.isEmpty(),
                )
            }
            // Offline returns without recording a refresh time, so the next call tries again.
            if (!uiState.value.isOnline) {
                _uiState.update { it.copy(isLoadingChat = false) }
                return@launch
            }
            // The since value comes from the cached list, or from the on-screen list only when the
            // cache is empty.
            repository.getMessages(
                conversationUid = conversationUid,
                since = latestMessageTimestamp(
                    cachedMessageList.ifEmpty { uiState.value.chatMessages },
                ),
            ).onSuccess { (conversation, messages) ->
                lastMessagesRefreshMillis[conversationUid] = nowMillis()
                // A successful fetch counts as reading the conversation, so its unread count is
                // reset here and in the cache below.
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
                        isLoadingChat = false,
                        selectedConversation = enrichedConversation ?: it.selectedConversation?.copy(
                            unreadCount = 0,
                        ),
                        chatMessages = if (nextMessages == it.chatMessages) it.chatMessages else nextMessages,
                        pendingOfflineMessageCount = cacheStore.pendingMessages(userKey).size,
                    )
                }
            }.onFailure { error ->
                val fallback = cacheStore.loadMessages(userKey, conversationUid)
                // The cache is read again here instead of reusing the earlier copy. The error is
                // shown only when no cache exists.
                _uiState.update {
                    it.copy(
                        isLoadingChat = false,
                        chatMessages = fallback?.let { cached ->
                            mergePendingMessages(
                                userKey = userKey,
                                conversationUid = conversationUid,
                                messages = cached.messages,
                            )
                        } ?: it.chatMessages,
                        chatErrorMessage = if (fallback != null) null else error.message,
                    )
                }
            }
        }
    }

    private fun queuePendingMessage(conversation: Conversation, body: String) {
        val user = uiState.value.user ?: return
        // The message is queued before the count below is taken, so pendingOfflineMessageCount
        // includes it.
        val userKey = cacheKey(user)
        val pending = PendingChatMessage(
            localId = "pending_${UUID.randomUUID()}",
            conversationUid = conversation.conversationUid,
            body = body,
            createdAt = System.currentTimeMillis(),
        )
        cacheStore.enqueuePendingMessage(userKey, pending)
        val messages = mergePendingMessages(
            userKey = userKey,
            conversationUid = conversation.conversationUid,
            messages = uiState.value.chatMessages + pending.toChatMessage(user),
        )
        // Saved with the pending message included, so it still shows after the app restarts while
        // offline.
        cacheStore.saveMessages(userKey, conversation.conversationUid, conversation, messages)
        _uiState.update {
            it.copy(
                chatMessages = messages,
                isSendingMessage = false,
                pendingOfflineMessageCount = cacheStore.pendingMessages(userKey).size,
                chatStatusMessage = "Bericht opgeslagen. We versturen het zodra je online bent.",
            )
        }
    }

}
