/*
 * Turns a per-item content-type function into one looked up by list index.
 */
package com.daltalix.nativeapp.ui

internal class ShopScreenItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
