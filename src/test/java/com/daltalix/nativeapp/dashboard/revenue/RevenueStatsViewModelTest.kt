/*
 * Checks RevenueStatsViewModel with orders handed in locally, with an empty server answer and with
 * a late server answer. With localOrders the model computes the per-currency figures for the
 * selected period itself. With a businessId it asks the backend, whose requests carry a period
 * query parameter. In the last test, selectPeriod sends a new request while the first is held
 * back, and only the answer for the current period may land.
 */
package com.daltalix.nativeapp.dashboard.revenue

import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.nativeapp.testing.awaitMain
import com.daltalix.nativeapp.testing.settleMain
import com.daltalix.stubs.Order as StoredOrder
import com.daltalix.stubs.OrderLine
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RevenueStatsViewModelTest {
    @Test
    fun localOrdersAreSummedPerPeriodAndCurrency() {
        // Orders 1 to 3 are dated today and fall inside the default period, while order 4, from
        // 2001, falls outside it.
        val today = LocalDate.now().toString()
        val orders = listOf(
            Order(id = "1", status = "paid", totalAmount = 100.0, currency = "SRD", createdAt = "$today 10:00:00"),
            Order(id = "2", status = "open", totalAmount = 50.0, currency = "srd", createdAt = "$today 11:00:00"),
            Order(id = "3", status = "cancelled", totalAmount = 20.0, currency = "SRD", createdAt = "$today 12:00:00"),
            Order(id = "4", status = "completed", totalAmount = 30.0, currency = "USD", createdAt = "2001-05-01 09:00:00"),
        )
        val viewModel = RevenueStatsViewModel()
        viewModel.loadRevenueStats(localOrders = orders)
        val state = { viewModel.uiState.value as RevenueStatsUiState.Success }

        val srd = state().basicCurrencies.first { it.currency == "SRD" }
        // The lowercase srd is merged into SRD. The total 100 + 50 + 20 = 170 includes the
        // cancelled order, received is the paid 100, pending is the open 50, and all 3 orders are
        // counted.
        assertEquals(listOf("SRD 170.00", "SRD 100.00", "SRD 50.00", "3"), listOf(srd.totalRevenueLabel, srd.receivedAmountLabel, srd.pendingAmountLabel, srd.transactionCountLabel))
        // The only USD order lies outside the default period.
        assertFalse(state().basicCurrencies.first { it.currency == "USD" }.hasData)

        viewModel.selectPeriod(RevenuePeriod.ALL)
        // ALL takes in the 2001 order, and its completed 30 counts.
        assertEquals("USD 30.00", state().basicCurrencies.first { it.currency == "USD" }.totalRevenueLabel)

        viewModel.selectViewMode(RevenueViewMode.ADVANCED)
        // The lowercase currency code is normalised to USD.
        viewModel.selectCurrency("usd")
        val advanced = state().advanced!!
        assertEquals("USD", state().selectedCurrency)
        // The completed order counts as paid: 1 paid and 0 pending.
        assertEquals(listOf("USD", "USD 30.00", "1", "0"), listOf(advanced.currency, advanced.totalRevenueLabel, "${advanced.paidCount}", "${advanced.pendingCount}"))
    }

    @Test
    fun aServerAnswerWithoutRevenueShowsTheEmptyState() {
        val store = TestBackend.reset()
        val owner = store.addUser("bas@example.sr", "geheim123")
        ApiClient.setAuthToken(store.tokenFor(owner))
        val viewModel = RevenueStatsViewModel()
        // A new business with no orders gives the server nothing to sum.
        viewModel.loadRevenueStats(businessId = store.addBusiness(owner, "Bakkerij Zon").id.toString())
        awaitMain { viewModel.uiState.value !is RevenueStatsUiState.Loading }
        // The state's toString is the failure message, so a mismatch shows what arrived instead.
        assertTrue(viewModel.uiState.value.toString(), viewModel.uiState.value is RevenueStatsUiState.Empty)
    }

    @Test
    fun theAnswerForAPeriodLeftBehindIsDropped() {
        val store = TestBackend.reset()
        val owner = store.addUser("bas@example.sr", "geheim123")
        ApiClient.setAuthToken(store.tokenFor(owner))
        val business = store.addBusiness(owner, "Bakkerij Zon")
        val buyer = store.addUser("klant@example.sr", "geheim123")
        val bread = store.addItem(business, "Brood", 100.0)
        store.placeOrder(buyer, listOf(OrderLine(bread, 2)))
        // A second order, 60 days old, for one bread: the ALL total is 2 * 100 + 100 = 300, while
        // the month answer would hold only the recent 200.
        store.orders += StoredOrder(store.newId(), store.newUid("ord"), buyer.id, business.id, listOf(OrderLine(bread, 1)), Instant.now().minus(Duration.ofDays(60)))
        // The returned latch holds the next request whose period is month until countDown.
        val monthAnswer = TestBackend.holdNext { it.query["period"] == "month" }
        val viewModel = RevenueStatsViewModel()
        // The first load asks for month and is held. selectPeriod(ALL) sends its own request,
        // which answers first.
        viewModel.loadRevenueStats(businessId = business.id.toString())
        viewModel.selectPeriod(RevenuePeriod.ALL)
        awaitMain { viewModel.uiState.value is RevenueStatsUiState.Success }
        // The month answer is released, and settleMain lets it arrive and be handled.
        monthAnswer.countDown()
        settleMain()
        val state = viewModel.uiState.value as RevenueStatsUiState.Success
        // The period is still ALL and the total still 300, so the late month answer was dropped.
        assertEquals(RevenuePeriod.ALL, state.period)
        assertEquals("SRD 300.00", state.basicCurrencies.first { it.currency == "SRD" }.totalRevenueLabel)
    }
}
