package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * A file sent with a chat message; the url needs the bearer token to load.
 */
data class MessageAttachment(
    val url: String? = null,
    @SerializedName("file_name") val fileName: String? = null,
    @SerializedName("mime_type") val mimeType: String? = null
)
