/*
 * Search parameters: filters, an optional cursor or page number, and a page limit.
 */
package com.daltalix.nativeapp.data.search

data class SearchRequest(
    val filters: SearchFilters = SearchFilters(),
    val cursor: String? = null,
    val page: Int? = null,
    val limit: Int = 24,
)
