/*
 * A content-type function that yields null for every item passed in.
 */
package com.daltalix.nativeapp.ui

object MessagesNullContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
