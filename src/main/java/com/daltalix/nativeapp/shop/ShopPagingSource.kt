/*
 * Wraps the shop repository's item search in cursor pagers, with one page size fixed for each
 * source.
 */
package com.daltalix.nativeapp.shop

import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.data.paging.CursorPager
import com.daltalix.nativeapp.data.paging.DEFAULT_CURSOR_PAGE_SIZE

class ShopPagingSource(
    private val repository: ShopRepository,
    private val pageSize: Int = DEFAULT_CURSOR_PAGE_SIZE,
) {
    /**
     * Each call makes a new pager, and each of its page loads sends these filters with the cursor
     * and size the pager supplies.
     */
    fun pager(filters: ShopFilters): CursorPager<ShopItem> = CursorPager(pageSize) { cursor, size ->
        repository.searchItems(filters, cursor, size)
    }
}
