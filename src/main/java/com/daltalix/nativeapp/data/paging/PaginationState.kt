/*
 * Immutable snapshot of a paged list with its loading flags, cursor or page position and error.
 */
package com.daltalix.nativeapp.data.paging

data class PaginationState<T>(
    val items: List<T> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val loadMoreState: LoadMoreState = LoadMoreState.Idle,
    val nextCursor: String? = null,
    val page: Int = 1,
    val hasNext: Boolean = true,
    val errorMessage: String? = null
) {
    /**
     * False during any load or refresh, or once hasNext turns false.
     */
    val canLoadMore: Boolean
        get() = hasNext && !isLoading && !isRefreshing && loadMoreState != LoadMoreState.Loading
}
