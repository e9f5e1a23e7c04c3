package com.daltalix.nativeapp.ui

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.daltalix.nativeapp.data.model.ChatMessage

/**
 * `() -> Unit` that copies a message body (empty if missing) to the clipboard.
 */
internal class CopyMessageClick(
    private val clipboardManager: ClipboardManager,
    private val message: ChatMessage,
) : () -> Unit {
    override fun invoke() {
        // A null body copies an empty string, replacing whatever the clipboard held.
        clipboardManager.setText(AnnotatedString(message.body.orEmpty()))
    }
}
