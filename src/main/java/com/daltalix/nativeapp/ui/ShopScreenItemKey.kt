/*
 * Turns a per-item key function into one looked up by list index.
 */
package com.daltalix.nativeapp.ui

internal class ShopScreenItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<*>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
