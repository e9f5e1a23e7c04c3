/*
 * Pairs a response's items with pagination metadata, which may be absent.
 */
package com.daltalix.nativeapp.data.paging

data class PagedResponse<out T>(
    val items: List<T>,
    val pagination: NumberedPaginationDto?,
)
