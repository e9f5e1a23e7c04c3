/*
 * Maps a lazy-list index to a content type by passing the conversation at that index to the given
 * function.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Conversation

class MessagesItemContentType(
    private val contentType: (Conversation?) -> Any?,
    private val items: List<Conversation>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
