package com.daltalix.nativeapp.data

import com.daltalix.nativeapp.data.model.SendMessageRequest
import com.daltalix.nativeapp.data.model.SendMessageResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun DaltalixRepository.sendMessage(
    conversationUid: String,
    messageBody: String,
    attachmentPart: MultipartBody.Part?
): String {
    // Without an attachment the message goes as a plain request body; with one, every field must
    // become a multipart part.
    val response: SendMessageResponse = if (attachmentPart == null) {
        api.sendMessage(
            SendMessageRequest(
                conversationUid = conversationUid,
                messageBody = messageBody
            )
        )
    } else {
        fun String.asPart(): RequestBody = toRequestBody("text/plain".toMediaType())
        api.sendMessageWithAttachment(
            conversationUid = conversationUid.asPart(),
            messageBody = messageBody.asPart(),
            attachment = attachmentPart
        )
    }
    if (!response.ok) {
        error(response.message ?: "Kon bericht niet versturen")
    }
    // If the server returns no id, a fixed text comes back instead, so callers cannot treat the
    // result as an id.
    return response.messageUid ?: "Bericht verstuurd"
}
