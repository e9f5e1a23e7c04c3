package com.daltalix.nativeapp.ui

/**
 * Ignores its argument and maps every item to the same null value.
 */
internal object ConversationDetailNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
