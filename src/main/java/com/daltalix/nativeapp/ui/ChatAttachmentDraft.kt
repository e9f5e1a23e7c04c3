/*
 * A chat attachment ready to send: file name, size, MIME type and multipart body.
 */
package com.daltalix.nativeapp.ui

import okhttp3.MultipartBody

data class ChatAttachmentDraft(
    val fileName: String,
    val sizeBytes: Long,
    val mimeType: String,
    val part: MultipartBody.Part
)
