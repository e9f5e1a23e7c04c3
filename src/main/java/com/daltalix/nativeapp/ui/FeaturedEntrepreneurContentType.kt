/*
 * Turns an item-to-content-type function into an index lookup by passing the Entrepreneur at that
 * index to it.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Entrepreneur

internal class FeaturedEntrepreneurContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Entrepreneur>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
