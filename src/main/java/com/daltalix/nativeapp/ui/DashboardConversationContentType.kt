/*
 * Maps a list index to the content type computed from that index's item.
 */
package com.daltalix.nativeapp.ui

class DashboardConversationContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
