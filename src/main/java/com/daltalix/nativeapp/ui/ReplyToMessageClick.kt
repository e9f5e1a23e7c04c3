package com.daltalix.nativeapp.ui

import androidx.compose.runtime.MutableState

import com.daltalix.nativeapp.data.model.ChatMessage

/**
 * `() -> Unit` that sets [message] as the reply target.
 */
internal class ReplyToMessageClick(
    private val message: ChatMessage,
    private val replyTarget: MutableState<ChatMessage?>,
) : () -> Unit {
    override fun invoke() {
        // Replaces any previous reply target; only one message is targeted at a time.
        replyTarget.value = message
    }
}
