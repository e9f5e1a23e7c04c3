/*
 * Turns a list index into a key by applying key to items[index].
 */
package com.daltalix.nativeapp.professional.customers

internal class CustomerDetailItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<CustomerTimelineUiModel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
