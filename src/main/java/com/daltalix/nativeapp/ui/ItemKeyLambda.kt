/*
 * Turns an item key function into an index-based key over items.
 */
package com.daltalix.nativeapp.ui

internal class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
