/*
 * Pairs a sort key of any type with the text shown for it.
 */
package com.daltalix.nativeapp.ui.components.list

data class SortOption<T>(
    val value: T,
    val label: String,
)
