/*
 * Content-type function that ignores its item and always returns null.
 */
package com.daltalix.nativeapp.professional.customers

internal object CustomerDetailNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
