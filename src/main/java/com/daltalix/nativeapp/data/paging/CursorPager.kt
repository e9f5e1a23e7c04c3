package com.daltalix.nativeapp.data.paging

/**
 * Helper voor cursor-paginering: houdt de volgende cursor bij, weigert
 * gelijktijdige laadacties en geeft na de laatste pagina een lege pagina terug.
 */
class CursorPager<T>(
    private val pageSize: Int = DEFAULT_CURSOR_PAGE_SIZE,
    private val loadPage: suspend (cursor: String?, limit: Int) -> Result<CursorPage<T>>
) {
    private var nextCursor: String? = null
    private var reachedEnd: Boolean = false
    private var loading: Boolean = false
    /** Counts resets, so a load that a reset overtook leaves the new paging state alone. */
    private var generation: Int = 0

    val hasNext: Boolean get() = !reachedEnd

    fun reset() {
        nextCursor = null
        reachedEnd = false
        loading = false
        generation++
    }

    suspend fun loadFirstPage(): Result<CursorPage<T>> {
        // Reset clears the cursor, so the first request sends null.
        reset()
        return loadNextPage()
    }

    suspend fun loadNextPage(): Result<CursorPage<T>> {
        // A call made while another load is running fails rather than requesting the same cursor
        // twice.
        if (loading) return Result.failure(IllegalStateException("Er wordt al een pagina geladen"))
        if (reachedEnd) return Result.success(CursorPage(emptyList(), null, false))

        loading = true
        val started = generation
        // The flag is cleared also when the loader throws or the caller is cancelled.
        val result = try {
            loadPage(nextCursor, pageSize)
        } finally {
            if (started == generation) loading = false
        }

        // A failed load leaves the cursor and end flag untouched, so calling again retries that
        // page.
        if (started == generation) result.onSuccess { page ->
            nextCursor = page.nextCursor
            reachedEnd = !page.hasNext
        }

        return result
    }
}
