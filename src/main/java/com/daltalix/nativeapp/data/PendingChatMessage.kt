package com.daltalix.nativeapp.data

/**
 * A chat message written while offline, queued by OfflineCacheStore until it can be sent. Stored as
 * Gson JSON, so the property names are its storage keys; localId starts with "pending_".
 */
data class PendingChatMessage(
    val localId: String,
    val conversationUid: String,
    val body: String,
    val createdAtMillis: Long,
)
