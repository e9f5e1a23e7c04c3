/*
 * Loads shop items through the single getShopItems call in four ways: all liked items, one random
 * discover page, one filtered search page, and all items of one business. The two list loaders
 * follow nextCursor page by page until it is null or blank, then return everything gathered. The
 * two page loaders fetch one page and wrap it with toCursorPage. Each path turns a not-ok response
 * into an error carrying the server message or a Dutch fallback, maps failures through mapError,
 * and rethrows cancellation instead of returning it as a failure.
 */
package com.daltalix.nativeapp.shop

import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.data.paging.CursorPage
import com.daltalix.nativeapp.data.paging.toCursorPage
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.data.remote.DaltalixApi

import java.io.IOException

import kotlinx.coroutines.CancellationException

import retrofit2.HttpException

class ShopRepository(private val api: DaltalixApi = ApiClient.api) {
    suspend fun likedItems(limit: Int = 50): Result<List<ShopItem>> = runCatching {
        val out = mutableListOf<ShopItem>()
        // Null on the first request; each later request sends the previous response's nextCursor,
        // so pages are fetched strictly one after another.
        var cursor: String? = null
        do {
            val res = api.getShopItems(
                liked = true,
                cursor = cursor,
                limit = limit,
            )
            if (!res.ok) error(res.message ?: "Kon gelikete items niet laden")
            val chunk = res.items.orEmpty()
            // The liked flag is checked again on each item, so an item returned without isLiked
            // set is dropped even though liked = true was requested.
            out += chunk.filter { it.isLiked }
            cursor = res.pagination?.nextCursor
        } while (!cursor.isNullOrBlank())

        // Deduplication runs over all pages together, so an item repeated on a later page is still
        // dropped.
        distinctByStableKey(out)
    }.recoverCatching { throw it.mapError() }.onFailure { if (it is CancellationException) throw it }

    suspend fun discoverItems(
        cursor: String?,
        seed: String?,
        limit: Int = 15,
    ): Result<CursorPage<ShopItem>> = runCatching {
        val res = api.getShopItems(
            sort = "random",
            seed = seed,
            cursor = cursor,
            limit = limit,
        )
        if (!res.ok) error(res.message ?: "Kon ontdekresultaten niet laden")
        // Only this page is deduplicated; an item appearing on two successive pages of the same
        // cursor sequence is kept both times.
        val items = distinctByStableKey(res.items.orEmpty())
        res.pagination.toCursorPage(items, limit)
    }.recoverCatching { throw it.mapError() }.onFailure { if (it is CancellationException) throw it }

    suspend fun searchItems(
        filters: ShopFilters,
        cursor: String?,
        limit: Int = 20,
    ): Result<CursorPage<ShopItem>> = runCatching {
        val res = api.getShopItems(
            query = filters.normalizedQuery.takeIf { it.isNotBlank() },
            type = filters.type?.apiValue,
            categoryId = filters.categoryId?.toString(),
            cursor = cursor,
            limit = limit,
        )
        if (!res.ok) error(res.message ?: "Kon winkelresultaten niet laden")
        val items = distinctByStableKey(res.items.orEmpty())
        res.pagination.toCursorPage(items, limit)
    }.recoverCatching { throw it.mapError() }.onFailure { if (it is CancellationException) throw it }

    suspend fun businessItems(businessId: String, limit: Int = 50): Result<List<ShopItem>> = runCatching {
        // A businessId that is not a whole number gives a successful empty list without any
        // request.
        val id = businessId.toIntOrNull() ?: return@runCatching emptyList()
        val out = mutableListOf<ShopItem>()
        var cursor: String? = null
        do {
            val res = api.getShopItems(
                businessId = id,
                cursor = cursor,
                limit = limit,
            )
            if (!res.ok) error(res.message ?: "Kon aanbod niet laden")
            val chunk = res.items.orEmpty()
            out += chunk
            cursor = res.pagination?.nextCursor
        } while (!cursor.isNullOrBlank())

        distinctByStableKey(out)
    }.recoverCatching { throw it.mapError() }.onFailure { if (it is CancellationException) throw it }

    /**
     * IllegalStateException passes through unchanged, so messages raised by error() from
     * res.message reach the caller. Every other failure becomes an IllegalStateException, and 429
     * gets its own text. A cancellation (an IllegalStateException too) is thrown on at each call, so
     * a cancelled load reports no error.
     */
    private fun Throwable.mapError(): Throwable =
        when (this) {
            is IOException -> IllegalStateException("Netwerkfout of server onbereikbaar")
            is HttpException -> when (code()) {
                429 -> IllegalStateException("Te veel verzoeken. Probeer het zo weer.")
                else -> IllegalStateException("Server fout (${code()})")
            }
            is IllegalStateException -> this
            else -> IllegalStateException(message ?: "Kon winkelresultaten niet laden")
        }

    // Keeps the first item per product uid, falling back to the item id when the uid is blank.
    private fun distinctByStableKey(items: List<ShopItem>): List<ShopItem> {
        val seen = HashSet<String>()
        val out = ArrayList<ShopItem>()
        for (item in items) {
            // Example: uids "a", "a" and blank with id "7" give keys a, a and 7, so the second
            // item is dropped and the third kept.
            val key = item.productUid.takeIf { it.isNotBlank() } ?: item.id
            if (seen.add(key)) out += item
        }
        return out
    }
}
