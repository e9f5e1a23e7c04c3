/*
 * Payload for sending a message to a conversation; Gson writes the text as message_body and also
 * reads it from body.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class SendMessageRequest(
  @SerializedName("conversation_uid")
  val conversationUid: String,
  @SerializedName(value = "message_body", alternate = ["body"])
  val messageBody: String
)
