/*
 * Maps a list index to the key computed from that index's item.
 */
package com.daltalix.nativeapp.ui

class DashboardConversationKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
