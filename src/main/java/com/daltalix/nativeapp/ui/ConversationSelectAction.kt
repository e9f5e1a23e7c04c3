/*
 * Binds a select callback to one conversation so a no-argument invocation passes that conversation
 * along.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Conversation

internal class ConversationSelectAction(
    private val onSelectConversation: (Conversation) -> Unit,
    private val conversation: Conversation,
) : () -> Unit {
    override fun invoke() {
        onSelectConversation(conversation)
    }
}
