/*
 * Turns a revenue statistics response into the dashboard payload. It reads per-currency summaries
 * and a detailed block for the selected currency from the response's JSON data, then formats both
 * into UI models with currency labels and growth directions. Each parse step first tries the
 * wrapped shape with basic and advanced sections, then falls back to JSON objects keyed by
 * currency code. Only map is public, and it calls the private parsers and converters in a fixed
 * order.
 */
package com.daltalix.nativeapp.dashboard.revenue

import com.google.gson.Gson

class RevenueStatsMapper(
    private val gson: Gson = Gson(),
) {
    /**
     * Builds the payload in three steps: it resolves the currency, picks the detailed block, and
     * formats one summary per known currency.
     */
    fun map(
        response: RevenueStatsResponse,
        requestedViewMode: RevenueViewMode,
        requestedPeriod: RevenuePeriod,
        requestedCurrency: String,
    ): RevenueStatsPayload {
        val basicCurrencies = parseBasicCurrencies(response)
        // A currency sent back by the server wins over the requested one, so the payload shows
        // what the data actually holds.
        val selectedCurrency = normalizeRevenueCurrency(
            response.selectedCurrency ?: requestedCurrency,
        )
        // The detailed block comes from the first source that yields one: the wrapped advanced
        // section, then the JSON object under the selected currency code, then the matching basic
        // summary. The basic summary only carries totals and the transaction count.
        val advanced = parseAdvanced(response, selectedCurrency) ?: run {
            val currencyObject = basicCurrencies.firstOrNull {
                normalizeRevenueCurrency(it.currency) == selectedCurrency
            }
            currencyObject?.let { toAdvancedDto(it, selectedCurrency) }
        }
        // Yields exactly one entry per RevenueCurrency constant, in enum order. A currency that is
        // missing from the data gets an all-default summary, so its hasData is false.
        val availableCurrencies = RevenueCurrency.entries.map { currency ->
            val code = currency.name
            val summary = basicCurrencies.firstOrNull {
                normalizeRevenueCurrency(it.currency) == code
            } ?: BasicCurrencyRevenueDto(currency = code)
            toUiModel(summary, code)
        }
        // When no source yields a detailed block, the selected model is null.
        val selectedUiModel = when {
            advanced != null -> toUiModel(advanced, selectedCurrency)
            else -> null
        }

        // Arguments are positional, so their order must match the payload constructor.
        return RevenueStatsPayload(
            requestedViewMode,
            requestedPeriod,
            selectedCurrency,
            availableCurrencies,
            selectedUiModel,
        )
    }

    /**
     * Returns an empty list when the response has no data. Otherwise it returns the wrapped basic
     * list as is, or one summary built per enum constant.
     */
    private fun parseBasicCurrencies(
        response: RevenueStatsResponse,
    ): List<BasicCurrencyRevenueDto> {
        val dataObject = response.data ?: return emptyList()
        // A parse failure becomes null instead of an exception, which lets the keyed fallback run.
        val wrapped = runCatching {
            gson.fromJson(dataObject, RevenueStatsDataDto::class.java)
        }.getOrNull()
        wrapped?.basic?.currencies?.let { return it }

        // Fallback shape: each currency code is a key of its own. An absent key leaves zero
        // amounts and a null growth percentage, which gives a neutral direction.
        return RevenueCurrency.entries.map { currency ->
            val code = currency.name
            val currencyObject = dataObject.getAsJsonObject(code)
            val advanced = currencyObject?.let {
                runCatching { gson.fromJson(it, CurrencyRevenueDto::class.java) }.getOrNull()
            }
            BasicCurrencyRevenueDto(
                currency = code,
                totalRevenue = advanced?.totalRevenue ?: 0.0,
                receivedAmount = advanced?.receivedAmount ?: 0.0,
                pendingAmount = advanced?.pendingAmount ?: 0.0,
                transactionCount = advanced?.transactionCount ?: 0,
                growthLabel = formatGrowthPercentage(advanced?.growthPercentage),
                growthDirection = growthDirectionFromPercentage(advanced?.growthPercentage).name.lowercase(),
            )
        }
    }

    /**
     * Runs the same wrapped parse as parseBasicCurrencies, but here it takes the advanced section.
     * If that section is null, it falls back to the object under the selected code.
     */
    private fun parseAdvanced(
        response: RevenueStatsResponse,
        selectedCurrency: String,
    ): AdvancedRevenueDto? {
        val dataObject = response.data ?: return null
        val wrapped = runCatching {
            gson.fromJson(dataObject, RevenueStatsDataDto::class.java)
        }.getOrNull()
        wrapped?.advanced?.let { return it }

        val currencyObject = dataObject.getAsJsonObject(selectedCurrency)
        val currencyDto = currencyObject?.let {
            runCatching { gson.fromJson(it, CurrencyRevenueDto::class.java) }.getOrNull()
        }
        return currencyDto?.let { toAdvancedDto(it, selectedCurrency) }
    }

    /**
     * Copies the fields of a keyed currency object into the detailed DTO under the resolved
     * currency code.
     */
    private fun toAdvancedDto(
        dto: CurrencyRevenueDto,
        currency: String,
    ): AdvancedRevenueDto {
        return AdvancedRevenueDto(
            currency = currency,
            totalRevenue = dto.totalRevenue,
            receivedAmount = dto.receivedAmount,
            pendingAmount = dto.pendingAmount,
            transactionCount = dto.transactionCount,
            paidCount = dto.paidCount,
            pendingCount = dto.pendingCount,
            averageOrderValue = dto.averageOrderValue,
            growthPercentage = dto.growthPercentage,
            chart = dto.chart,
        )
    }

    /**
     * Carries over only the totals and the transaction count, because that is all a basic summary
     * holds.
     */
    private fun toAdvancedDto(
        dto: BasicCurrencyRevenueDto,
        currency: String,
    ): AdvancedRevenueDto {
        return AdvancedRevenueDto(
            currency = currency,
            totalRevenue = dto.totalRevenue,
            receivedAmount = dto.receivedAmount,
            pendingAmount = dto.pendingAmount,
            transactionCount = dto.transactionCount,
        )
    }

    /**
     * A DTO without a currency takes the caller's code, so the labels always format with some
     * code.
     */
    private fun toUiModel(
        dto: BasicCurrencyRevenueDto,
        defaultCurrency: String,
    ): BasicCurrencyRevenueUiModel {
        val code = normalizeRevenueCurrency(dto.currency ?: defaultCurrency)
        return BasicCurrencyRevenueUiModel(
            currency = code,
            totalRevenueLabel = formatRevenueCurrency(dto.totalRevenue, code),
            receivedAmountLabel = formatRevenueCurrency(dto.receivedAmount, code),
            pendingAmountLabel = formatRevenueCurrency(dto.pendingAmount, code),
            transactionCountLabel = dto.transactionCount.toString(),
            growthLabel = dto.growthLabel ?: "Geen vorige data",
            growthDirection = growthDirectionFromString(dto.growthDirection),
            hasData = dto.transactionCount > 0 ||
                dto.totalRevenue > 0.0 ||
                dto.receivedAmount > 0.0 ||
                dto.pendingAmount > 0.0,
        )
    }

    private fun toUiModel(
        dto: AdvancedRevenueDto,
        defaultCurrency: String,
    ): AdvancedRevenueUiModel {
        val code = normalizeRevenueCurrency(dto.currency ?: defaultCurrency)
        return AdvancedRevenueUiModel(
            currency = code,
            totalRevenueLabel = formatRevenueCurrency(dto.totalRevenue, code),
            receivedAmountLabel = formatRevenueCurrency(dto.receivedAmount, code),
            pendingAmountLabel = formatRevenueCurrency(dto.pendingAmount, code),
            transactionCount = dto.transactionCount,
            paidCount = dto.paidCount,
            pendingCount = dto.pendingCount,
            averageOrderValueLabel = formatRevenueCurrency(dto.averageOrderValue, code),
            growthLabel = formatGrowthPercentage(dto.growthPercentage) ?: "Geen vorige data",
            chartPoints = dto.chart.orEmpty().map { point ->
                RevenueChartPointUiModel(
                    label = point.label.orEmpty(),
                    total = point.total.toFloat(),
                    received = point.received.toFloat(),
                    pending = point.pending.toFloat(),
                )
            },
            statusBreakdown = dto.statusBreakdown.orEmpty().map { item ->
                RevenueStatusBreakdownUiModel(
                    statusLabel = mapStatusToDutch(item.status),
                    count = item.count,
                    amountLabel = formatRevenueCurrency(item.amount, code),
                )
            },
            topItems = dto.topItems.orEmpty().map { item ->
                TopRevenueItemUiModel(
                    title = item.title.orEmpty().ifBlank { "Onbekend item" },
                    quantityLabel = "${item.quantity}x",
                    amountLabel = formatRevenueCurrency(item.amount, code),
                )
            },
            pendingPayments = dto.pendingPayments.orEmpty().map { item ->
                PendingPaymentUiModel(
                    id = item.id.orEmpty(),
                    title = item.title.orEmpty().ifBlank { "Openstaande betaling" },
                    customerName = item.customerName?.takeIf { it.isNotBlank() },
                    amountLabel = formatRevenueCurrency(
                        item.amount,
                        normalizeRevenueCurrency(item.currency ?: code),
                    ),
                    dateLabel = item.date.orEmpty().ifBlank { "Datum onbekend" },
                    statusLabel = mapStatusToDutch(item.status),
                )
            },
            refundsAndCancellations = dto.refundsAndCancellations?.let { refunds ->
                RefundCancellationUiModel(
                    refundedCount = refunds.refundedCount,
                    refundedAmountLabel = formatRevenueCurrency(refunds.refundedAmount, code),
                    cancelledCount = refunds.cancelledCount,
                    cancelledAmountLabel = formatRevenueCurrency(refunds.cancelledAmount, code),
                )
            },
        )
    }

    /**
     * Matching ignores case and surrounding spaces, so " Up " maps to UP. Null or any other text
     * maps to NEUTRAL.
     */
    private fun growthDirectionFromString(value: String?): GrowthDirection {
        return when (value?.trim()?.lowercase()) {
            "up" -> GrowthDirection.UP
            "down" -> GrowthDirection.DOWN
            else -> GrowthDirection.NEUTRAL
        }
    }

    /**
     * Only the sign matters: 3.2 gives UP, -0.5 gives DOWN, and 0.0 or null gives NEUTRAL.
     */
    private fun growthDirectionFromPercentage(value: Double?): GrowthDirection {
        return when {
            value == null -> GrowthDirection.NEUTRAL
            value > 0 -> GrowthDirection.UP
            value < 0 -> GrowthDirection.DOWN
            else -> GrowthDirection.NEUTRAL
        }
    }
}
