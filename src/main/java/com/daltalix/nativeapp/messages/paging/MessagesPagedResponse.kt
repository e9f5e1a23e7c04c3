/*
 * Maps the JSON body of a paged messages request. Every field has a default, so keys missing from
 * the body leave it false or null.
 */
package com.daltalix.nativeapp.messages.paging

import com.google.gson.annotations.SerializedName
import com.daltalix.nativeapp.data.model.ChatMessage
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.paging.CursorPaginationDto

/**
 * The alternate names let success also read "ok", and let data read "items" or "messages".
 */
data class MessagesPagedResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    @SerializedName(value = "data", alternate = ["items", "messages"])
    val data: List<ChatMessage>? = null,
    val conversation: Conversation? = null,
    val pagination: CursorPaginationDto? = null,
    val message: String? = null,
)
