/*
 * Renders one conversation row of a lazy list from its index. It reads the conversation at that
 * index and checks whether it is muted in the shared UI state, using the conversation's uid. It
 * then hands the conversation to a conversation card with four handlers for select, delete, block
 * and mute. Each handler is remembered per callback and conversation, so recomposing the same row
 * reuses the same handler objects.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.daltalix.nativeapp.data.model.Conversation

class MessagesItemContent(
    private val items: List<Conversation>,
    private val state: MainUiState,
    private val onSelectConversation: (Conversation) -> Unit,
    private val onDeleteConversation: (Conversation) -> Unit,
    private val onBlockConversation: (Conversation) -> Unit,
    private val onMuteConversation: (Conversation) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws here, so items must match the list size the lazy list was
        // given.
        val item = items[index]
        val conversationMuted = isConversationMuted(state, item.conversationUid)
        // Each handler is rebuilt when its callback or the item differs.
        ConversationCard(
            item,
            conversationMuted,
            remember(onSelectConversation, item) { ConversationSelectAction(onSelectConversation, item) },
            remember(onDeleteConversation, item) { ConversationDeleteAction(onDeleteConversation, item) },
            remember(onBlockConversation, item) { { onBlockConversation(item) } },
            remember(onMuteConversation, item) { { onMuteConversation(item) } },
        )
    }
}
