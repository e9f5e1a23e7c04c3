/*
 * Key function that gives null for any item, including null.
 */
package com.daltalix.nativeapp.ui

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
