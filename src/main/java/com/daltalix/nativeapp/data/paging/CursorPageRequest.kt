package com.daltalix.nativeapp.data.paging

/**
 * Generieke opties voor cursor-gebaseerde paginering.
 */
data class CursorPageRequest(
    val cursor: String? = null,
    val limit: Int = DEFAULT_CURSOR_PAGE_SIZE
)
