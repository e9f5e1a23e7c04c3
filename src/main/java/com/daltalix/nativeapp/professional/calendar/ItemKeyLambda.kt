package com.daltalix.nativeapp.professional.calendar

import kotlin.jvm.internal.Lambda

// Maps a list index to the key of the item at that index.
@Suppress("unused")
class ItemKeyLambda(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * An index outside items throws; the key function sees the item.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
