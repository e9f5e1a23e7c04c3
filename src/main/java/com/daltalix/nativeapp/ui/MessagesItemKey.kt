/*
 * Maps a lazy-list index to a key by passing the conversation at that index to the given key
 * function.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Conversation

class MessagesItemKey(
    private val key: (Conversation) -> Any,
    private val items: List<Conversation>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
