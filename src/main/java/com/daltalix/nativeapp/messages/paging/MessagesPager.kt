/*
 * Wraps a CursorPager whose fetch callback calls the messages API for one conversation. Every load
 * returns a Result, and failures are mapped to IllegalStateException with a user-facing message.
 */
package com.daltalix.nativeapp.messages.paging

import com.daltalix.nativeapp.data.model.ChatMessage
import com.daltalix.nativeapp.data.paging.CursorPage
import com.daltalix.nativeapp.data.paging.CursorPager
import com.daltalix.nativeapp.data.paging.toCursorPage
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.data.remote.DaltalixApi
import retrofit2.HttpException
import java.io.IOException
import kotlinx.coroutines.CancellationException

class MessagesPager(
    private val conversationUid: String,
    private val pageSize: Int = 50,
    private val api: DaltalixApi = ApiClient.api
) {
    /**
     * The pager's cursor and limit go straight into loadMessages as beforeMessageId and limit.
     */
    private val pager = CursorPager<ChatMessage>(pageSize) { beforeMessageId, limit ->
        loadMessages(beforeMessageId = beforeMessageId, limit = limit)
    }

    fun reset() {
        pager.reset()
    }

    suspend fun loadNewestMessages(): Result<CursorPage<ChatMessage>> = pager.loadFirstPage()

    suspend fun loadOlderMessages(): Result<CursorPage<ChatMessage>> = pager.loadNextPage()

    /**
     * CancellationException extends IllegalStateException, so mapError returns it unchanged and
     * the final onFailure rethrows it instead of keeping it in the Result.
     */
    private suspend fun loadMessages(
        beforeMessageId: String?,
        limit: Int
    ): Result<CursorPage<ChatMessage>> = runCatching {
        val response = api.getMessagesPaged(conversationUid, beforeMessageId, limit)
        if (!response.success) {
            // The server's message is used, or a fixed fallback when it sends none.
            throw IllegalStateException(response.message ?: "Kon berichten niet laden")
        }
        val items = response.data ?: emptyList()
        val page = response.pagination.toCursorPage(items, limit)
        // Without a pagination cursor, the last item's messageUid becomes the cursor; an empty
        // page leaves it null.
        page.copy(nextCursor = page.nextCursor ?: items.lastOrNull()?.messageUid)
    }.recoverCatching { throwable ->
        throw mapError(throwable)
    }.onFailure { if (it is CancellationException) throw it }

    /**
     * For example, pending [a] and server [a', b] give [a, b], in order.
     */
    fun mergePendingWithServer(
        serverMessages: List<ChatMessage>,
        pendingMessages: List<ChatMessage>
    ): List<ChatMessage> {
        // Pending messages come first, so they win over server copies with the same uid
        return (pendingMessages + serverMessages).distinctBy { message -> message.messageUid }
    }

    /**
     * Network and HTTP errors get fixed texts, and 429 gets its own. Errors thrown by loadMessages
     * pass through unchanged.
     */
    private fun mapError(throwable: Throwable): Throwable = when (throwable) {
        is IOException -> IllegalStateException("Netwerkfout of server onbereikbaar")
        is HttpException -> if (throwable.code() == 429) {
            IllegalStateException("Te veel verzoeken. Probeer het zo weer.")
        } else {
            IllegalStateException("Server fout (${throwable.code()})")
        }
        is IllegalStateException -> throwable
        else -> IllegalStateException(throwable.message ?: "Kon berichten niet laden")
    }
}
