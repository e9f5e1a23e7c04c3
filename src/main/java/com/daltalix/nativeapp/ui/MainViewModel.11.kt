package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.OfflineCacheStore
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.ChatMessage
import com.daltalix.nativeapp.data.model.Conversation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = DaltalixRepository()
    private val cacheStore = OfflineCacheStore(application)
    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    fun sendMessage(messageBody: String, attachmentPart: MultipartBody.Part?) {
        val currentConversation = _uiState.value.selectedConversation ?: run {
            _uiState.update { it.copy(errorMessage = "Kies eerst een gesprek") }
            return
        }
        // With no signed-in user the block check is skipped entirely.
        val userKey = _uiState.value.user?.cacheKey()
        if (userKey != null && cacheStore.isConversationBlocked(userKey, currentConversation.conversationUid)) {
            _uiState.update { it.copy(errorMessage = "Dit gesprek is geblokkeerd") }
            return
        }

        // A whitespace-only body counts as empty. With an attachment it is still sent, as an empty
        // string.
        val cleanedBody = messageBody.trim()
        if (cleanedBody.isBlank() && attachmentPart == null) {
            _uiState.update { it.copy(errorMessage = "Typ eerst een bericht of voeg een bijlage toe") }
            return
        }
        // Attachments are rejected offline because the pending queue stores only the conversation
        // and the text body, so the file would be lost.
        if (attachmentPart != null && !_uiState.value.isOnline) {
            _uiState.update { it.copy(errorMessage = "Bijlagen kunnen alleen online worden verstuurd") }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSendingMessage = true, errorMessage = null) }
            // The online state is read again inside the coroutine because it may have changed
            // since the checks above. If offline now, the text is queued, which keeps the message
            // instead of failing.
            if (!_uiState.value.isOnline) {
                queuePendingMessage(currentConversation, cleanedBody)
                return@launch
            }
            repository.sendMessage(currentConversation.conversationUid, cleanedBody, attachmentPart)
                .onSuccess {
                    _uiState.update { state ->
                        state.copy(
                            isSendingMessage = false,
                            infoMessage = if (attachmentPart != null) "Bijlage verstuurd" else "Bericht verstuurd",
                        )
                    }
                    loadMessages(currentConversation.conversationUid, forceRefresh = true)
                    // Only the list for the visible tab is refreshed after a send.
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
                        _uiState.update { it.copy(isSendingMessage = false, errorMessage = error.message) }
                    }
                }
        }
    }

    fun deleteMessage(message: ChatMessage) {
        val userKey = _uiState.value.user?.cacheKey() ?: return
        // Falls back to the open conversation when the message carries no conversation uid. If
        // neither exists, nothing is deleted.
        val conversationUid = message.conversationUid ?: _uiState.value.selectedConversation?.conversationUid ?: return
        // Messages that were never sent only exist in the local pending queue.
        val isPendingMessage = message.messageUid.startsWith("pending_")

        if (isPendingMessage) {
            cacheStore.removePendingMessage(userKey, message.messageUid)
        } else {
            // The message is hidden locally before the server delete is launched. The UI update
            // below never waits for the request or checks its result.
            cacheStore.hideMessage(userKey, conversationUid, message.messageUid)
            viewModelScope.launch { repository.deleteMessage(message.messageUid) }
        }
        val updatedMessages = _uiState.value.chatMessages.filterNot { it.messageUid == message.messageUid }
        cacheStore.saveMessages(
            userKey = userKey,
            conversationUid = conversationUid,
            selectedConversation = _uiState.value.selectedConversation,
            messages = updatedMessages,
        )
        _uiState.update {
            it.copy(
                chatMessages = updatedMessages,
                infoMessage = "Bericht gewist",
                pendingMessageCount = cacheStore.pendingMessages(userKey).size,
            )
        }
    }

    fun deleteConversation(conversation: Conversation) {
        val userKey = _uiState.value.user?.cacheKey() ?: return
        // Local hiding and list updates happen regardless of whether the server delete succeeds.
        cacheStore.hideConversation(userKey, conversation.conversationUid)
        viewModelScope.launch { repository.deleteConversation(conversation.conversationUid) }
        _uiState.update {
            it.copy(
                conversations = it.conversations.filterNot { item -> item.conversationUid == conversation.conversationUid },
                dashboardConversations = it.dashboardConversations.filterNot { item -> item.conversationUid == conversation.conversationUid },
                selectedConversation = if (it.selectedConversation?.conversationUid == conversation.conversationUid) null else it.selectedConversation,
                chatMessages = if (it.selectedConversation?.conversationUid == conversation.conversationUid) emptyList() else it.chatMessages,
                infoMessage = "Gesprek gewist",
            )
        }
    }

    fun blockConversation(conversation: Conversation) {
        val userKey = _uiState.value.user?.cacheKey() ?: return
        cacheStore.setConversationBlocked(
            userKey = userKey,
            conversationUid = conversation.conversationUid,
            title = displayTitle(conversation),
            avatarUrl = displayAvatarUrl(conversation),
            blocked = true,
        )
        viewModelScope.launch {
            repository.setConversationBlocked(conversation.conversationUid, true)
        }
        // Runs after the local block flag is written, so the reload reads it.
        loadCachedUserData(userKey)
        // Selection and messages are always cleared, even when a different conversation was open.
        _uiState.update {
            it.copy(
                chatMessages = emptyList(),
                selectedConversation = null,
                infoMessage = "${displayTitle(conversation)} geblokkeerd",
            )
        }
    }

}
