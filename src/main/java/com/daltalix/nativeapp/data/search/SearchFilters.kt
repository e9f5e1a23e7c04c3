/*
 * Search criteria: a text query, optional filters and a sort that defaults to Newest.
 */
package com.daltalix.nativeapp.data.search

data class SearchFilters(
    val query: String = "",
    val categoryId: Long? = null,
    val type: String? = null,
    val district: String? = null,
    val currency: String? = null,
    val minPrice: Double? = null,
    val maxPrice: Double? = null,
    val status: String? = null,
    val period: String? = null,
    val sort: SearchSort = SearchSort.Newest
) {
    /**
     * Trims first, so " ab " counts as 2 characters and qualifies, while "a" does not.
     */
    val isSearching: Boolean
        get() = query.trim().length >= MIN_SEARCH_QUERY_LENGTH

    companion object {
        const val MIN_SEARCH_QUERY_LENGTH = 2
    }
}
