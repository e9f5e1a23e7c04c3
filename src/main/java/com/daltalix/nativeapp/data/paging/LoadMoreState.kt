/*
 * Four states of an incremental load; only Error carries data, its message.
 */
package com.daltalix.nativeapp.data.paging

sealed interface LoadMoreState {
    data object Idle : LoadMoreState
    data object Loading : LoadMoreState
    data object EndReached : LoadMoreState
    data class Error(val message: String) : LoadMoreState
}
