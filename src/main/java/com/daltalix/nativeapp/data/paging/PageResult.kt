/*
 * Builds page models from nullable pagination DTOs, taking server values first and falling back to
 * the request.
 */
package com.daltalix.nativeapp.data.paging

fun <T> CursorPaginationDto?.toCursorPage(items: List<T>, requestedLimit: Int): CursorPage<T> {
    return CursorPage(
        items = items,
        nextCursor = this?.nextCursor,
        hasNext = this?.hasNext ?: (items.size >= requestedLimit),
    )
}

fun <T> NumberedPaginationDto?.toNumberedPage(
    items: List<T>,
    requestedPage: Int,
    requestedPerPage: Int,
): NumberedPage<T> {
    return NumberedPage(
        items = items,
        page = this?.page ?: requestedPage,
        perPage = this?.perPage ?: requestedPerPage,
        total = this?.total,
        totalPages = this?.totalPages,
        hasNext = this?.hasNext ?: (items.size >= requestedPerPage),
        hasPrevious = this?.hasPrevious ?: (requestedPage > 1),
    )
}
