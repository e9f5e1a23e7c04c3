package com.daltalix.nativeapp.ui

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

private const val CHAT_ATTACHMENT_MAX_BYTES = 10 * 1024 * 1024

/**
 * Turns a file picked with the system picker into the upload part that the view model sends with
 * a chat message; the result holds either the draft or the reason it could not be built.
 */
fun buildChatAttachment(context: Context, uri: Uri): ChatAttachmentBuildResult = try {
    val resolver = context.contentResolver
    val fileName = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (cursor.moveToFirst() && nameIndex >= 0) cursor.getString(nameIndex) else null
    }?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment ?: "bijlage"
    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
    val mimeType = resolver.getType(uri) ?: "application/octet-stream"
    if (bytes.isEmpty() || bytes.size > CHAT_ATTACHMENT_MAX_BYTES) {
        ChatAttachmentBuildResult(error = "Bijlage is leeg of groter dan 10 MB.")
    } else {
        val part = MultipartBody.Part.createFormData("attachment", fileName, bytes.toRequestBody(mimeType.toMediaTypeOrNull()))
        ChatAttachmentBuildResult(attachment = ChatAttachmentDraft(fileName, bytes.size.toLong(), mimeType, part))
    }
} catch (error: Exception) {
    ChatAttachmentBuildResult(error = "Bijlage kon niet worden gelezen.")
}
