/*
 * A single shared one-argument function that ignores its argument and always returns null as the
 * content type.
 */
package com.daltalix.nativeapp.professional.notes

import kotlin.jvm.internal.Lambda

internal object NoContentType : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {

    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
