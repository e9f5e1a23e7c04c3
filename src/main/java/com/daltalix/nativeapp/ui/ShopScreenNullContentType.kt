/*
 * Content-type function giving null for every item, whatever its value.
 */
package com.daltalix.nativeapp.ui

internal object ShopScreenNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(value: Any?): Nothing? = null
}
