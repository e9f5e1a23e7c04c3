package com.daltalix.nativeapp.data

import com.daltalix.nativeapp.data.model.ChatMessage
import com.daltalix.nativeapp.data.model.Conversation

/**
 * The cached messages of one conversation as OfflineCacheStore.loadMessages hands them out.
 */
data class CachedChatMessages(
    val conversation: Conversation?,
    val messages: List<ChatMessage>,
)
