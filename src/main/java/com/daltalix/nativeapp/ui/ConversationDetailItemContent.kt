/*
 * Renders the chat message at a given list index. It checks isMine against the signed-in user to
 * decide ownership, then passes ChatMessageBubble three handlers for copying the message to the
 * clipboard, setting the reply target and deleting the message.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import com.daltalix.nativeapp.data.model.AuthUser
import com.daltalix.nativeapp.data.model.ChatMessage

internal class ConversationDetailItemContent(
    private val items: List<ChatMessage>,
    private val user: AuthUser,
    private val authToken: String,
    private val clipboardManager: ClipboardManager,
    private val replyTarget: MutableState<ChatMessage?>,
    private val onDeleteMessage: (ChatMessage) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val message = items[index]
        val isMine = isMine(message, user)
        // Each handler is remembered with its inputs plus the message as keys. A recomposition
        // showing the same message reuses the same instances, while a different message at this
        // index builds new ones.
        val copyToClipboard = remember(clipboardManager, message) {
            CopyMessageClick(clipboardManager, message)
        }
        val setReplyTarget = remember(replyTarget, message) {
            ReplyToMessageClick(message, replyTarget)
        }
        val deleteMessage = remember(onDeleteMessage, message) {
            DeleteMessageClick(onDeleteMessage, message)
        }
        ChatMessageBubble(
            message = message,
            isMine = isMine,
            authToken = authToken,
            onCopy = copyToClipboard,
            onReply = setReplyTarget,
            onDelete = deleteMessage,
        )
    }
}
