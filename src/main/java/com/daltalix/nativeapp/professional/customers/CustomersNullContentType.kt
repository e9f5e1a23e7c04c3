/*
 * Content-type function for the customer list that always returns null.
 */
package com.daltalix.nativeapp.professional.customers

internal object CustomersNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
