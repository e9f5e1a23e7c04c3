/*
 * Request body that sets a conversation's blocked flag, keyed conversation_uid in JSON.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ChatBlockRequest(
    @SerializedName("conversation_uid") val conversationUid: String,
    val blocked: Boolean
)
