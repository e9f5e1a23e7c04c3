package com.daltalix.nativeapp.ui

/**
 * Ignores its argument and maps every item to the same null value.
 */
internal object ConversationDetailNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
