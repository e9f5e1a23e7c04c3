/*
 * A content-type function that yields null for any item passed in.
 */
package com.daltalix.nativeapp.ui

object ShopNullContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
