package com.daltalix.nativeapp.ui

// Default content type: no item gets one.
internal object HomeScreenNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
