/*
 * Content type function that gives null for any item.
 */
package com.daltalix.nativeapp.ui

object NullItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
