/*
 * Turns an index into a possibly null key by applying the given function to that list item.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.ChatConversationPreference

class ManagedConversationsItemKey(
    private val key: (ChatConversationPreference) -> String?,
    private val items: List<ChatConversationPreference>,
) : (Int) -> String? {
    override fun invoke(index: Int) = key(items[index])
}
