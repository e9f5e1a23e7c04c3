/*
 * Request body that sets a conversation's muted flag, keyed conversation_uid in JSON.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ChatMuteRequest(
    @SerializedName("conversation_uid") val conversationUid: String,
    val muted: Boolean
)
