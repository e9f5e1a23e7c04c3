/*
 * Items of a cursor-paged response plus a pagination block that may be null.
 */
package com.daltalix.nativeapp.data.paging

data class CursorResponse<T>(
    val items: List<T>,
    val pagination: CursorPaginationDto?
)
