package com.daltalix.nativeapp.data

/**
 * The local block and mute choice for one conversation, with the name and avatar shown in the list
 * of blocked and muted chats. Stored by OfflineCacheStore as Gson JSON.
 */
data class ChatConversationPreference(
    val conversationUid: String,
    val displayName: String,
    val avatarUrl: String?,
    val blocked: Boolean,
    val muted: Boolean,
    val updatedAtMillis: Long,
)
