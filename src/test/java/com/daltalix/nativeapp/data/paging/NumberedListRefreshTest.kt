/*
 * refreshWhilePageTwoIsOnItsWay runs one script against each of three paged view models. It
 * receives lambdas that read the paging state, pick a row id and call load, load-more and refresh.
 * The server's handlers and the test thread share the pageTwo latch. The test swaps in a closed
 * latch to hold page 2, fires load-more and then refresh, opens the latch and checks that the list
 * still shows page 1 only.
 */
package com.daltalix.nativeapp.data.paging

import com.daltalix.nativeapp.dashboard.orders.DashboardOrdersViewModel
import com.daltalix.nativeapp.data.remote.BASE_URL_PROPERTY
import com.daltalix.nativeapp.profile.invoices.InvoiceViewModel
import com.daltalix.nativeapp.profile.receipts.ReceiptsPagedViewModel
import com.daltalix.nativeapp.testing.awaitMain
import com.daltalix.nativeapp.testing.settleMain
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The numbered lists that page through the server (the Dashboard's orders, invoices, receipts)
 * against a local server of two pages of two rows, whose second page can be held back: a refresh
 * made meanwhile is not followed by that older page.
 */
@RunWith(RobolectricTestRunner::class)
class NumberedListRefreshTest {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    /**
     * Handler threads read the latch while the test replaces it. The initial count of 0 lets page
     * 2 pass without waiting.
     */
    @Volatile private var pageTwo = CountDownLatch(0)

    @Before
    fun startServer() {
        for (path in listOf("/api/dashboard/orders", "/api/me/invoices", "/api/me/receipts.php")) {
            server.createContext(path) { exchange ->
                val page = Regex("(^|&)page=(\\d+)").find(exchange.requestURI.rawQuery)!!.groupValues[2].toInt()
                // A held page 2 waits at most 10 seconds, then answers anyway.
                if (page == 2) pageTwo.await(10, TimeUnit.SECONDS)
                // Row ids are page * 10 + 1 and page * 10 + 2: 11 and 12 on page 1, 21 and 22 on
                // page 2.
                val rows = (1..2).joinToString(",") { """{"id":${page * 10 + it}}""" }
                // has_next is true only on page 1.
                val body = """{"success":true,"data":[$rows],"pagination":{"page":$page,"has_next":${page < 2}}}""".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
        }
        // Without an executor, the server handles exchanges on one thread, so the held page-2
        // request would also block the refresh's request.
        server.executor = Executors.newCachedThreadPool()
        server.start()
        System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}/")
    }

    @After
    fun stopServer() {
        System.clearProperty(BASE_URL_PROPERTY)
        server.stop(0)
    }

    private fun <T> refreshWhilePageTwoIsOnItsWay(paging: () -> PaginationState<T>, id: (T) -> Any?, loadFirstPage: () -> Unit, loadNextPage: () -> Unit, refresh: () -> Unit) {
        // Returns null while loading or refreshing, so the waits below only match a settled list.
        fun shown() = paging().takeIf { !it.isLoading && !it.isRefreshing }?.items?.map { "${id(it)}" }
        loadFirstPage()
        awaitMain { shown() == listOf("11", "12") }
        // The closed latch holds the page-2 request that the load-more is about to make.
        pageTwo = CountDownLatch(1)
        loadNextPage()
        refresh()
        // The refresh settles on page 1 while page 2 is still held.
        awaitMain { shown() == listOf("11", "12") }
        pageTwo.countDown()
        // Page 2 is released, and settleMain lets its answer reach the model.
        settleMain()
        assertEquals(listOf("11", "12"), shown())
        // Both the rows and the page number stay at page 1, so the late page-2 answer was dropped.
        assertEquals(1, paging().page)
    }

    @Test
    fun dashboardOrders() {
        val viewModel = DashboardOrdersViewModel()
        refreshWhilePageTwoIsOnItsWay({ viewModel.uiState.value.paging }, { it.id }, viewModel::loadFirstPage, viewModel::loadNextPage, viewModel::refresh)
    }

    @Test
    fun invoices() {
        val viewModel = InvoiceViewModel()
        refreshWhilePageTwoIsOnItsWay({ viewModel.uiState.value.paging }, { it.id }, viewModel::loadFirstPage, viewModel::loadNextPage, viewModel::refresh)
    }

    @Test
    fun receipts() {
        val viewModel = ReceiptsPagedViewModel()
        refreshWhilePageTwoIsOnItsWay({ viewModel.uiState.value.paging }, { it.id }, viewModel::loadFirstPage, viewModel::loadNextPage, viewModel::refresh)
    }
}
