/*
 * Looks up the customer at an index and returns contentType applied to it.
 */
package com.daltalix.nativeapp.professional.customers

internal class CustomersItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<CustomerProfileUiModel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
