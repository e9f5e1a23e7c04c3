/*
 * Renders one row of a lazy list by looking up the conversation at index i and giving
 * ConversationCard a click action that reports that conversation to onSelectConversation.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.daltalix.nativeapp.data.model.Conversation

class ConversationItem(
    private val items: List<Conversation>,
    private val onSelectConversation: (Conversation) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val conversation = items[i]
        // Remembered per callback and conversation, so recomposition reuses one action object
        // until either changes.
        val onSelectConversationAction = remember(onSelectConversation, conversation) {
            SelectConversationAction(onSelectConversation, conversation)
        }

        ConversationCard(
            conversation = conversation,
            onClick = onSelectConversationAction
        )
    }
}
