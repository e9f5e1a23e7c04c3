package com.daltalix.nativeapp.ui

/**
 * Default `contentType` for [BusinessDetailScreen] shop items; always null.
 */
object BusinessDetailDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all shop items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
