/*
 * List reply: items may come under items, conversations or data, and stays null when absent.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ConversationsResponse(
    val ok: Boolean,
    val count: Int? = null,
    @SerializedName(value = "items", alternate = ["conversations", "data"])
    val items: List<Conversation>? = null,
    val message: String? = null,
)
