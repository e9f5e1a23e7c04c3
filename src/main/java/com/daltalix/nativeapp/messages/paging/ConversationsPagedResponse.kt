/*
 * Gson-mapped body of one page of conversations; the alternate names let success come from "ok"
 * and the list from "items" or "conversations".
 */
package com.daltalix.nativeapp.messages.paging

import com.google.gson.annotations.SerializedName
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.paging.CursorPaginationDto

data class ConversationsPagedResponse(
    @SerializedName(value = "success", alternate = ["ok"]) val success: Boolean = false,
    @SerializedName(value = "data", alternate = ["items", "conversations"]) val data: List<Conversation>? = null,
    val pagination: CursorPaginationDto? = null,
    val message: String? = null,
)
