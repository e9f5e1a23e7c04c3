/*
 * Turns a per-message key lambda into an index lookup that returns the non-null key(items[index]).
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ChatMessage

internal class ConversationDetailKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<ChatMessage>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
