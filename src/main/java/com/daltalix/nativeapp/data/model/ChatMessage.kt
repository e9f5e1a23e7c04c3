/*
 * Gson model of one chat message; every field except messageUid is nullable and defaults to null
 * in the Kotlin constructor.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads messageUid from message_uid or uid, and body from body, body_plain or message_body;
 * when writing, it uses only the first name listed for each.
 */
data class ChatMessage(
    @SerializedName(value = "message_uid",   alternate = ["uid"])  val messageUid: String,
    @SerializedName("conversation_uid")                             val conversationUid: String? = null,
    @SerializedName("sender_user_id")                               val senderUserId: String? = null,
    @SerializedName("sender_role")                                  val senderRole: String? = null,
    @SerializedName("sender_name")                                  val senderName: String? = null,
    @SerializedName(value = "body",          alternate = ["body_plain", "message_body"]) val body: String? = null,
    @SerializedName("created_at")                                   val createdAt: String? = null,
    @SerializedName("attachments")                                  val attachments: List<MessageAttachment>? = null,
)
