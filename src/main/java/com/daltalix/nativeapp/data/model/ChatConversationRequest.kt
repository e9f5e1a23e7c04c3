/*
 * Request body naming one conversation by its uid, sent as conversation_uid.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ChatConversationRequest(
    @SerializedName("conversation_uid") val conversationUid: String
)
