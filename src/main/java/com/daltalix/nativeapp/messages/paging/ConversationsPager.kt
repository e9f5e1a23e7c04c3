/*
 * Loads conversations in cursor-based pages and passes the optional role to each request. The
 * lambda given to CursorPager fetches one page and turns an unsuccessful body into an error. It
 * maps every failure to an IllegalStateException that carries a display message. The three public
 * methods only delegate to that pager.
 */
package com.daltalix.nativeapp.messages.paging

import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.paging.CursorPage
import com.daltalix.nativeapp.data.paging.CursorPager
import com.daltalix.nativeapp.data.paging.toCursorPage
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.data.remote.DaltalixApi

import java.io.IOException

import kotlinx.coroutines.CancellationException

import retrofit2.HttpException

class ConversationsPager(
    private val role: String? = null,
    private val pageSize: Int = 30,
    private val api: DaltalixApi = ApiClient.api,
) {
    /**
     * CancellationException is an IllegalStateException, so mapError returns it unchanged and
     * onFailure rethrows it, letting the coroutine stop instead of ending as a failed Result.
     */
    private val pager = CursorPager<Conversation>(pageSize = pageSize) { cursor, limit ->
        runCatching {
            val response = api.getConversationsPaged(role, cursor, limit)
            if (!response.success) {
                error(response.message ?: "Kon gesprekken niet laden")
            }
            // A missing data list becomes an empty page list.
            response.pagination.toCursorPage(response.data ?: emptyList(), limit)
        }.recoverCatching { error -> throw mapError(error) }.onFailure { if (it is CancellationException) throw it }
    }

    fun reset() = pager.reset()

    suspend fun loadFirstPage(): Result<CursorPage<Conversation>> = pager.loadFirstPage()

    suspend fun loadNextPage(): Result<CursorPage<Conversation>> = pager.loadNextPage()

    private fun mapError(error: Throwable): Throwable = when (error) {
        is IOException -> IllegalStateException("Netwerkfout of server onbereikbaar")
        is HttpException -> when (error.code()) {
            // The rate-limit status gets its own message; other HTTP codes show the code number.
            429 -> IllegalStateException("Te veel verzoeken. Probeer het zo weer.")
            else -> IllegalStateException("Server fout (${error.code()})")
        }
        is IllegalStateException -> error
        else -> IllegalStateException(error.message ?: "Kon gesprekken niet laden")
    }
}
