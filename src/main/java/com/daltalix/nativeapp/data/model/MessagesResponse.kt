package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Items may come under any of three keys, as in ConversationsResponse.
 */
data class MessagesResponse(
    val ok: Boolean,
    val conversation: Conversation? = null,
    @SerializedName(value = "items", alternate = ["messages", "data"])
    val items: List<ChatMessage>? = null,
    val message: String? = null
)
