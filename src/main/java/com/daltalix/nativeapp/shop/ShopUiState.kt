package com.daltalix.nativeapp.shop

import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.data.paging.PaginationState

/**
 * queryInput can differ from filters.query until the debounce fires.
 */
data class ShopUiState(
    val filters: ShopFilters = ShopFilters(),
    /** Direct UI waarde in de zoekbalk vóór debounce. */
    val queryInput: String = "",
    val paging: PaginationState<ShopItem> = PaginationState(),
)
