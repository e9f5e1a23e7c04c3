/*
 * Asks for a page by 1-based number, defaulting to page one.
 */
package com.daltalix.nativeapp.data.paging

data class NumberedPageRequest(
    val page: Int = 1,
    val perPage: Int = DEFAULT_NUMBERED_PAGE_SIZE,
)
