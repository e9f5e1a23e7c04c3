/*
 * Single-argument content-type function that returns null for any item it is given.
 */
package com.daltalix.nativeapp.professional.calendar

import kotlin.jvm.internal.Lambda

@Suppress("unused")
object NullContentTypeLambda : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
