/*
 * Result of building a chat attachment: a draft, or an error message.
 */
package com.daltalix.nativeapp.ui

data class ChatAttachmentBuildResult(
    val attachment: ChatAttachmentDraft? = null,
    val error: String? = null
)
