/*
 * Turns an item-to-key function into an index lookup, passing the Entrepreneur at that index to
 * it.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Entrepreneur

internal class FeaturedEntrepreneurKey(
    private val key: (Any) -> Any,
    private val items: List<Entrepreneur>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
