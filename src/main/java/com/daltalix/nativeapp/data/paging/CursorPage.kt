/*
 * Items of one page, with the cursor and flag for the next.
 */
package com.daltalix.nativeapp.data.paging

data class CursorPage<T>(
    val items: List<T>,
    val nextCursor: String?,
    val hasNext: Boolean
)
