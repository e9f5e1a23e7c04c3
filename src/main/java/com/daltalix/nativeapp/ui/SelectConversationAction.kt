/*
 * Binds one conversation to the selection callback so that a click can invoke it without
 * arguments.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Conversation

internal class SelectConversationAction(
    private val onSelectConversation: (Conversation) -> Unit,
    private val conversation: Conversation
) : () -> Unit {
    override fun invoke() = onSelectConversation(conversation)
}
