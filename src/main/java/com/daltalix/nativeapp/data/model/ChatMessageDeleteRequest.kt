/*
 * Request body naming one chat message to delete, keyed message_uid in JSON.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ChatMessageDeleteRequest(
    @SerializedName("message_uid") val messageUid: String
)
