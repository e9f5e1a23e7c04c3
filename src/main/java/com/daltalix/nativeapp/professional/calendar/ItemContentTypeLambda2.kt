package com.daltalix.nativeapp.professional.calendar

import kotlin.jvm.internal.Lambda

// Maps a list index to the content type of the item at that index.
@Suppress("unused")
class ItemContentTypeLambda2(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * An index outside items throws; a null content type passes through.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
