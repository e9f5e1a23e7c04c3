/*
 * Maps a list position i to key(items[i]), turning a per-note key function into an index-based,
 * non-null one.
 */
package com.daltalix.nativeapp.professional.notes

import kotlin.jvm.internal.Lambda

internal class ItemKeyAt(
    private val key: (CustomerNoteUiModel) -> Any,
    private val items: List<CustomerNoteUiModel>,
) : Lambda<Any>(1), Function1<Int, Any> {

    override fun invoke(i: Int): Any {
        return key.invoke(items[i])
    }
}
