/*
 * Wraps a delete callback and one chat message as a no-argument click handler that passes that
 * message on.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ChatMessage

/**
 * `() -> Unit` that requests deletion of [message].
 */
internal class DeleteMessageClick(
    private val onDeleteMessage: (ChatMessage) -> Unit,
    private val message: ChatMessage,
) : () -> Unit {
    override fun invoke() {
        onDeleteMessage(message)
    }
}
