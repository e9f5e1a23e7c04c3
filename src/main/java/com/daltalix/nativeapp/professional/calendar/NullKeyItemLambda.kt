package com.daltalix.nativeapp.professional.calendar

import kotlin.jvm.internal.Lambda

/**
 * Key provider that returns null for every item, whatever its argument.
 */
@Suppress("unused")
object NullKeyItemLambda : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
