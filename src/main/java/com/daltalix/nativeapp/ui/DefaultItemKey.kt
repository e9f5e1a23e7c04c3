/*
 * Key selector that gives null for every item.
 */
package com.daltalix.nativeapp.ui

internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
