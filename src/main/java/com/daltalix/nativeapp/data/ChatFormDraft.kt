/*
 * Holds chat message text, empty by default, and an optional attachment URI.
 */
package com.daltalix.nativeapp.data

data class ChatFormDraft(
    val message: String = "",
    val attachmentUri: String? = null,
)
