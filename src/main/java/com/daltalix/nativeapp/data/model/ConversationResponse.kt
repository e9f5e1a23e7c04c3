/*
 * Reply carrying one Conversation under conversation or item, plus an ok flag and optional
 * message.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ConversationResponse(
    val ok: Boolean,
    @SerializedName(value = "conversation", alternate = ["item"])
    val conversation: Conversation? = null,
    val message: String? = null,
)
