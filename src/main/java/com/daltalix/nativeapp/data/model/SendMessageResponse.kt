/*
 * Reply to a send call: an ok flag, plus an optional message_uid and message text.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class SendMessageResponse(
  val ok: Boolean,
  @SerializedName("message_uid")
  val messageUid: String? = null,
  val message: String? = null
)
