/*
 * Looks up the customer at an index and returns key applied to it.
 */
package com.daltalix.nativeapp.professional.customers

internal class CustomersItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<CustomerProfileUiModel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
