/*
 * Exercises CursorPager with a fake loader that receives a cursor and a second argument and
 * returns a Result of CursorPage. The first test checks that a thrown exception or a cancelled
 * load does not leave the pager stuck for the next load. The second checks that a load-more
 * answered after a refresh does not overwrite the refreshed page's cursor.
 */
package com.daltalix.nativeapp.data.paging

import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CursorPagerTest {
    @Test
    fun aLoadThatThrowsOrIsCancelledLeavesThePagerFreeForTheNext() = runBlocking {
        val answers = ArrayDeque<suspend () -> Result<CursorPage<String>>>()
        // Each load takes the next queued answer, so the queue fixes the order of outcomes.
        val pager = CursorPager<String>(2) { _, _ -> answers.removeFirst()() }
        answers += { throw IOException("offline") }
        // The exception escapes loadNextPage instead of becoming a failed Result, which is why
        // runCatching reports the failure.
        assertTrue(runCatching { pager.loadNextPage() }.isFailure)

        val never = CompletableDeferred<Result<CursorPage<String>>>()
        answers += { never.await() }
        // yield lets the load start and suspend on the deferred that never completes, and the load
        // is then cancelled there.
        val stuck = launch { pager.loadNextPage() }
        yield()
        stuck.cancelAndJoin()

        answers += { Result.success(CursorPage(listOf("a"), "c1", true)) }
        // The third load goes through, so neither earlier load left the pager busy.
        assertEquals(listOf("a"), pager.loadNextPage().getOrThrow().items)
    }

    @Test
    fun aLoadMoreThatARefreshOvertookLeavesTheNewCursorAlone() = runBlocking {
        val olderPage = CompletableDeferred<Result<CursorPage<String>>>()
        // Only cursor c1 waits. The first page returns a and b with next cursor c1.
        val pager = CursorPager<String>(2) { cursor, _ ->
            if (cursor == "c1") olderPage.await() else Result.success(CursorPage(listOf("a", "b"), "c1", true))
        }
        pager.loadFirstPage()
        // The load-more asks for c1 and suspends on olderPage.
        val loadMore = async { pager.loadNextPage() }
        yield()
        // The refresh runs while the load-more is still pending and again ends with cursor c1 and
        // a next page.
        pager.loadFirstPage()
        // The older answer says there is no next page. Applied, it would turn hasNext false.
        olderPage.complete(Result.success(CursorPage(listOf("c"), null, false)))
        loadMore.await()
        // The refreshed first page still has a next page, fetched from its own cursor.
        assertTrue(pager.hasNext)
    }
}
