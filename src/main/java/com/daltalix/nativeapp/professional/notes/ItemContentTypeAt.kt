/*
 * Turns a per-note content-type function into an index-based one by applying it to items[i]; the
 * result may be null.
 */
package com.daltalix.nativeapp.professional.notes

import kotlin.jvm.internal.Lambda

internal class ItemContentTypeAt(
    private val contentType: (CustomerNoteUiModel) -> Any?,
    private val items: List<CustomerNoteUiModel>,
) : Lambda<Any?>(1), Function1<Int, Any?> {

    override fun invoke(i: Int): Any? {
        return contentType.invoke(items[i])
    }
}
