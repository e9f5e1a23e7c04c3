package com.daltalix.nativeapp.ui

// Default per-item content type: none
object LikedItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Null gives every row the same content type, so all rows count as compatible for reuse.
     */
    override fun invoke(item: Any?): Any? = null
}
