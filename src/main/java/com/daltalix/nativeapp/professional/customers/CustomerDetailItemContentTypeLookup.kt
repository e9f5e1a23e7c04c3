/*
 * Turns a list index into a content type by applying contentType to items[index].
 */
package com.daltalix.nativeapp.professional.customers

internal class CustomerDetailItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<CustomerTimelineUiModel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
