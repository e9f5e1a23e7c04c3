package com.daltalix.nativeapp.ui

// Default content type: no item gets one.
internal object FeaturedEntrepreneurNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
