package com.daltalix.nativeapp.shop

import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.data.paging.CursorPager

class ShopPagingSource(
    private val repository: ShopRepository,
    private val pageSize: Int = 24,
) {
    /**
     * Each call builds a new pager whose fetches always reuse these filters.
     */
    fun pager(filters: ShopFilters): CursorPager<ShopItem> = CursorPager(pageSize) { cursor, size ->
        repository.searchItems(filters, cursor, size)
    }
}
