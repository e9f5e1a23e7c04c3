package com.daltalix.nativeapp.professional.calendar

import kotlin.jvm.internal.Lambda

// Maps a list index to the content type of the item at that index.
@Suppress("unused")
class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * An index outside items throws; a null content type passes through.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
