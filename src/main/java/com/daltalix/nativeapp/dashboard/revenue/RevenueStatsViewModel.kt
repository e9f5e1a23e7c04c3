/*
 * Builds the revenue statistics screen state and publishes it through uiState. The state comes
 * either from a supplied list of orders, computed in memory, or from the repository. Each
 * selection setter changes a private field and re-runs loadRevenueStats, which reuses the last
 * business and local orders. Remote results are cached per view mode, period, currency and
 * business for two minutes. A cached state is shown at once, and the data is fetched again only
 * when the entry is stale or a refresh is forced. For local orders, the rows are filtered by the
 * selected period, then summed per currency and split into status, top-item, chart and
 * pending-payment views.
 */
package com.daltalix.nativeapp.dashboard.revenue

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.model.Order
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RevenueStatsViewModel : ViewModel() {
    private val repository = RevenueStatsRepository()
    /**
     * Collectors see Loading until the first call to loadRevenueStats publishes something else.
     */
    private val _uiState = MutableStateFlow<RevenueStatsUiState>(RevenueStatsUiState.Loading)
    val uiState: StateFlow<RevenueStatsUiState> = _uiState.asStateFlow()
    private var selectedViewMode = RevenueViewMode.BASIC
    private var selectedPeriod = RevenuePeriod.MONTH
    /**
     * After each successful remote load, this is overwritten with the currency the response
     * reports.
     */
    private var selectedCurrency: String = "SRD"
    private var selectedBusinessId: String? = null
    /**
     * While non-null, every load is computed from these orders, and the repository and the cache
     * are skipped. The default argument of loadRevenueStats carries this list forward when a
     * caller omits it.
     */
    private var selectedLocalOrders: List<Order>? = null
    private val cachedStates = mutableMapOf<RevenueStatsCacheKey, CachedRevenueStatsState>()
    private var loadJob: Job? = null

    /**
     * Local orders win over everything else. Otherwise a cached state is shown first, and a remote
     * fetch follows unless that entry is still fresh and no refresh was forced.
     */
    fun loadRevenueStats(
        forceRefresh: Boolean = false,
        businessId: String? = null,
        localOrders: List<Order>? = selectedLocalOrders
    ) {
        // The business is recorded before launching, so a later call for another business makes
        // the check inside the earlier coroutine's callbacks fail.
        selectedBusinessId = businessId
        selectedLocalOrders = localOrders
        // A request still running was made for an earlier view mode, period, currency or business;
        // its answer would be shown and cached under the current ones, so it is cancelled.
        loadJob?.cancel()
        // The local path is synchronous: it publishes no Loading state and writes nothing to the
        // cache.
        if (localOrders != null) {
            _uiState.update { localOrders.toRevenueState() }
            return
        }
        // The key uses the currency as it is before the request; the result is stored under the
        // currency the response returns.
        val cacheKey = RevenueStatsCacheKey(selectedViewMode, selectedPeriod, selectedCurrency, businessId)
        val cached = cachedStates[cacheKey]
        if (cached != null) {
            _uiState.update { cached.state }
            // A stale or force-refreshed cached state stays on screen while the new fetch runs.
            if (!forceRefresh && cached.isFresh()) return
        }
        loadJob = viewModelScope.launch {
            // Loading is shown only when there was no cached state to display instead.
            if (cached == null) _uiState.update { RevenueStatsUiState.Loading }
            repository.getRevenueStats(selectedViewMode, selectedPeriod, selectedCurrency, businessId)
                .onSuccess { response ->
                    // Responses for a business that is no longer selected are dropped.
                    if (selectedBusinessId == businessId) {
                        selectedCurrency = response.selectedCurrency
                        // Data counts as present if any basic currency has data or the advanced
                        // block has at least one transaction.
                        val hasData = response.basicCurrencies.any { it.hasData } || (response.advanced?.transactionCount ?: 0) > 0
                        val state = if (!hasData) {
                            RevenueStatsUiState.Empty(
                                selectedViewMode,
                                "Zodra je orders hebt, zie je hier je inkomsten."
                            )
                        } else {
                            RevenueStatsUiState.Success(
                                viewMode = selectedViewMode,
                                period = selectedPeriod,
                                selectedCurrency = selectedCurrency,
                                basicCurrencies = response.basicCurrencies,
                                advanced = response.advanced
                            )
                        }
                        // If the request used SRD and the response reports USD, the entry is
                        // stored under the USD key. Later loads now also use USD, so they find it.
                        cachedStates[cacheKey.copy(currency = selectedCurrency)] =
                            CachedRevenueStatsState(state, nowMillis())
                        _uiState.update { state }
                    }
                }
                .onFailure { error ->
                    if (selectedBusinessId == businessId) {
                        _uiState.update {
                            // A failure keeps the cached state when one exists, so the error only
                            // appears when nothing was cached.
                            cached?.state ?: RevenueStatsUiState.Error(
                                error.message ?: "De financiele gegevens konden niet worden geladen."
                            )
                        }
                    }
                }
        }
    }

    /**
     * localOrders is omitted here, so its default keeps any selected local orders, and a refresh
     * then just recomputes them.
     */
    fun refresh(businessId: String? = selectedBusinessId) = loadRevenueStats(forceRefresh = true, businessId = businessId)

    fun selectViewMode(mode: RevenueViewMode) {
        if (selectedViewMode == mode) return
        selectedViewMode = mode
        loadRevenueStats(forceRefresh = false, businessId = selectedBusinessId, localOrders = selectedLocalOrders)
    }

    fun selectPeriod(period: RevenuePeriod) {
        if (selectedPeriod == period) return
        selectedPeriod = period
        loadRevenueStats(forceRefresh = false, businessId = selectedBusinessId, localOrders = selectedLocalOrders)
    }

    /**
     * In the basic view every currency is already in the state, so only the Success state's
     * selected currency changes. In the advanced view the data is per currency, so it reloads even
     * when the currency is unchanged.
     */
    fun selectCurrency(currency: String) {
        val normalizedCurrency = normalizeRevenueCurrency(currency)
        if (selectedCurrency == normalizedCurrency && selectedViewMode == RevenueViewMode.BASIC) return

        selectedCurrency = normalizedCurrency
        if (selectedViewMode == RevenueViewMode.ADVANCED) {
            loadRevenueStats(forceRefresh = false, businessId = selectedBusinessId, localOrders = selectedLocalOrders)
        } else {
            _uiState.update { state ->
                if (state is RevenueStatsUiState.Success) state.copy(selectedCurrency = normalizedCurrency) else state
            }
        }
    }

    /**
     * With a TTL of 120000 ms, an entry saved at 1000 is still fresh at 120999 and stale from
     * 121000.
     */
    private fun CachedRevenueStatsState.isFresh(): Boolean = nowMillis() - savedAtMillis < CACHE_TTL_MILLIS

    /**
     * Basic figures are built for every RevenueCurrency entry, but advanced figures only for the
     * selected currency. Empty is chosen when no basic currency has data.
     */
    private fun List<Order>.toRevenueState(): RevenueStatsUiState {
        val relevant = filterForSelectedPeriod(this)
        val basic = RevenueCurrency.entries.map { currency ->
            toBasicCurrency(relevant, currency.name)
        }
        val advanced = toAdvancedCurrency(relevant, selectedCurrency)
        return if (basic.any { it.hasData }) {
            RevenueStatsUiState.Success(selectedViewMode, selectedPeriod, selectedCurrency, basic, advanced)
        } else {
            RevenueStatsUiState.Empty(selectedViewMode, "Zodra deze onderneming orders heeft, zie je hier je inkomsten.")
        }
    }

    /**
     * Rows are matched by normalized currency. A null totalAmount adds 0, and the growth fields
     * are fixed placeholders.
     */
    private fun toBasicCurrency(orders: List<Order>, currency: String): BasicCurrencyRevenueUiModel {
        val rows = orders.filter { normalizeRevenueCurrency(it.currency) == currency }
        val totalOrderAmount = rows.sumOf { it.totalAmount ?: 0.0 }
        val revenue = rows.filter { it.isReceivedRevenue() }.sumOf { it.totalAmount ?: 0.0 }
        val pending = rows.filter { it.isPendingRevenue() }.sumOf { it.totalAmount ?: 0.0 }
        return BasicCurrencyRevenueUiModel(currency, formatRevenueCurrency(totalOrderAmount, currency), formatRevenueCurrency(revenue, currency), formatRevenueCurrency(pending, currency), rows.size.toString(), "Geen vorige data", GrowthDirection.NEUTRAL, hasData = rows.isNotEmpty() || totalOrderAmount > 0.0 || revenue > 0.0 || pending > 0.0)
    }

    private fun toAdvancedCurrency(orders: List<Order>, currency: String): AdvancedRevenueUiModel {
        val rows = orders.filter { normalizeRevenueCurrency(it.currency) == currency }
        val totalOrderAmount = rows.sumOf { it.totalAmount ?: 0.0 }
        val receivedRows = rows.filter { it.isReceivedRevenue() }
        val pendingRows = rows.filter { it.isPendingRevenue() }
        val amountReceived = receivedRows.sumOf { it.totalAmount ?: 0.0 }
        val amountPending = pendingRows.sumOf { it.totalAmount ?: 0.0 }
        // Three orders totalling 90.0 give an average of 30.0; no rows gives 0.0 rather than a
        // division by zero.
        val average = if (rows.isEmpty()) 0.0 else totalOrderAmount / rows.size
        // Orders are grouped by status key, so null and blank statuses share the "pending" group
        // before being translated.
        val byStatus = rows.groupBy { it.status.toStatusKey() }.map { (status, items) ->
            RevenueStatusBreakdownUiModel(mapStatusToDutch(status), items.size, formatRevenueCurrency(items.sumOf { it.totalAmount ?: 0.0 }, currency))
        }
        // An order without items becomes one entry using the order's title, its uid or "Order". An
        // order with items yields one entry per item, falling back to the order's values. Entries
        // are merged by title with quantities and amounts summed, ranked by the number after the
        // first space of the formatted amount label (0 if it does not parse), and cut to five.
        val topItems = rows.flatMap { order ->
            val itemCurrency = normalizeRevenueCurrency(order.currency)
            val items = order.items.orEmpty()
            if (items.isEmpty()) {
                listOf(Triple(order.title?.takeIf { it.isNotBlank() } ?: order.orderUid?.takeIf { it.isNotBlank() } ?: "Order", order.quantity ?: 1, order.totalAmount ?: 0.0))
            } else {
                items.map {
                    Triple(it.title?.takeIf { value -> value.isNotBlank() } ?: order.title?.takeIf { value -> value.isNotBlank() } ?: "Item", it.quantity ?: order.quantity ?: 1, if (itemCurrency == currency) it.total ?: order.totalAmount ?: 0.0 else 0.0)
                }
            }
        }.groupBy { it.first }.map { (title, values) ->
            TopRevenueItemUiModel(title, "${values.sumOf { it.second }}x", formatRevenueCurrency(values.sumOf { it.third }, currency))
        }.sortedByDescending { item ->
            item.amountLabel.substringAfter(" ", "0").toDoubleOrNull() ?: 0.0
        }.take(5)
        // These are the orders that are neither received nor cancelled or refunded; see
        // isPendingRevenue.
        val pendingPayments = pendingRows.map {
            PendingPaymentUiModel(
                id = it.orderUid ?: it.id.orEmpty(),
                title = it.title.takeIf { value -> !value.isNullOrBlank() } ?: it.itemSummary(),
                customerName = it.buyerName.takeIf { value -> !value.isNullOrBlank() },
                amountLabel = formatRevenueCurrency(it.totalAmount ?: 0.0, currency),
                dateLabel = it.createdAt?.replace("T", " ")?.substringBefore(".")?.takeIf { value -> value.isNotBlank() } ?: "Datum onbekend",
                statusLabel = mapStatusToDutch(it.status)
            )
        }
        return AdvancedRevenueUiModel(
            currency = currency,
            totalRevenueLabel = formatRevenueCurrency(totalOrderAmount, currency),
            receivedAmountLabel = formatRevenueCurrency(amountReceived, currency),
            pendingAmountLabel = formatRevenueCurrency(amountPending, currency),
            transactionCount = rows.size,
            paidCount = receivedRows.size,
            pendingCount = pendingRows.size,
            averageOrderValueLabel = formatRevenueCurrency(average, currency),
            growthLabel = "Geen vorige data",
            chartPoints = rows.toChartPoints(currency),
            statusBreakdown = byStatus,
            topItems = topItems,
            pendingPayments = pendingPayments,
            refundsAndCancellations = rows.toRefundCancellation(currency)
        )
    }

    /**
     * Points are grouped by ISO local date, which sorts chronologically as text. Undated orders go
     * under "Onbekend", which sorts after the digit-led dates, so it survives takeLast and appears
     * last. Only the last 12 groups are kept.
     */
    private fun List<Order>.toChartPoints(currency: String): List<RevenueChartPointUiModel> = groupBy { toLocalDateOrNull(it.createdAt)?.toString() ?: "Onbekend" }
        .toSortedMap()
        .map { (label, items) -> RevenueChartPointUiModel(label, items.sumOf { it.totalAmount ?: 0.0 }.toFloat(), items.filter { it.isReceivedRevenue() }.sumOf { it.totalAmount ?: 0.0 }.toFloat(), items.filter { it.isPendingRevenue() }.sumOf { it.totalAmount ?: 0.0 }.toFloat()) }
        .takeLast(12)

    private fun List<Order>.toRefundCancellation(currency: String): RefundCancellationUiModel? {
        // Matching is a case-insensitive substring test, so any status containing these words
        // counts.
        val refunds = filter { it.status?.contains("refund", true) == true }
        val cancellations = filter { it.status?.contains("cancel", true) == true }
        if (refunds.isEmpty() && cancellations.isEmpty()) return null
        return RefundCancellationUiModel(refunds.size, formatRevenueCurrency(refunds.sumOf { it.totalAmount ?: 0.0 }, currency), cancellations.size, formatRevenueCurrency(cancellations.sumOf { it.totalAmount ?: 0.0 }, currency))
    }

    private fun filterForSelectedPeriod(orders: List<Order>): List<Order> {
        if (selectedPeriod == RevenuePeriod.ALL) return orders
        val today = LocalDate.now()
        return orders.filter { order ->
            val date = toLocalDateOrNull(order.createdAt) ?: return@filter true
            when (selectedPeriod) {
                // WEEK keeps today and the seven days before it (eight calendar days), plus any
                // future dates.
                RevenuePeriod.WEEK -> !date.isBefore(today.minusDays(7))
                // MONTH and YEAR are calendar-based, not rolling windows.
                RevenuePeriod.MONTH -> date.year == today.year && date.month == today.month
                RevenuePeriod.YEAR -> date.year == today.year
                RevenuePeriod.ALL -> true
            }
        }
    }

    private fun Order.isReceivedRevenue(): Boolean = status?.trim()?.lowercase(Locale.US) in setOf("completed", "complete", "paid", "afgerond", "betaald")
    /**
     * Anything that is not received and not cancelled or refunded counts as pending, including a
     * null status and any unknown status.
     */
    private fun Order.isPendingRevenue(): Boolean = status?.trim()?.lowercase(Locale.US) !in setOf("completed", "complete", "paid", "afgerond", "betaald", "cancelled", "canceled", "refunded")
    private fun String?.toStatusKey(): String = this?.takeIf { it.isNotBlank() } ?: "pending"

    /**
     * An offset-bearing timestamp is converted to the device's zone first. Failing that, it is
     * read as a local date-time with the fraction removed. A date with no time part fails both and
     * yields null. Replacing spaces with T lets space-separated timestamps parse.
     */
    private fun toLocalDateOrNull(value: String?): LocalDate? {
        val raw = value?.trim().orEmpty()
        if (raw.isBlank()) return null
        return try {
            OffsetDateTime.parse(raw.replace(" ", "T")).atZoneSameInstant(ZoneId.systemDefault()).toLocalDate()
        } catch (_: Throwable) {
            try {
                LocalDateTime.parse(
                    raw.replace(" ", "T").substringBefore("."),
                    DateTimeFormatter.ISO_LOCAL_DATE_TIME
                ).toLocalDate()
            } catch (_: Throwable) {
                null
            }
        }
    }

    /**
     * Item titles are joined, falling back to the product uid; the fixed label is used if the
     * result is blank.
     */
    private fun Order.itemSummary(): String = items.orEmpty().joinToString { it.title?.takeIf { value -> value.isNotBlank() } ?: it.productUid.orEmpty() }.ifBlank { "Openstaande betaling" }

    private fun nowMillis(): Long {
        return System.currentTimeMillis()
    }

    private data class CachedRevenueStatsState(
        val state: RevenueStatsUiState,
        val savedAtMillis: Long
    )

    private data class RevenueStatsCacheKey(
        val viewMode: RevenueViewMode,
        val period: RevenuePeriod,
        val currency: String,
        val businessId: String?
    )

    private companion object {
        /**
         * Two minutes, i.e. 120000 ms.
         */
        const val CACHE_TTL_MILLIS = 2 * 60 * 1000L
    }

}
