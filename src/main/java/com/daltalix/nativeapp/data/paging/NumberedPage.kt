/*
 * Holds one page of items plus its position; totals may be unknown (null).
 */
package com.daltalix.nativeapp.data.paging

data class NumberedPage<out T>(
    val items: List<T>,
    val page: Int,
    val perPage: Int,
    val total: Int?,
    val totalPages: Int?,
    val hasNext: Boolean,
    val hasPrevious: Boolean,
)
