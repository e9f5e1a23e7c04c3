/*
 * Turns an index into a content-type string by applying the given function to that list item.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.ChatConversationPreference

class ManagedConversationsContentType(
    private val contentType: (ChatConversationPreference) -> String,
    private val items: List<ChatConversationPreference>,
) : (Int) -> String {
    override fun invoke(index: Int) = contentType(items[index])
}
