/*
 * Turns an item-based content-type function into an index-based one by reading items[index].
 */
package com.daltalix.nativeapp.ui

internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
