package com.daltalix.nativeapp.dashboard.revenue.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.daltalix.nativeapp.dashboard.revenue.AdvancedRevenueUiModel
import com.daltalix.nativeapp.dashboard.revenue.BasicCurrencyRevenueUiModel
import com.daltalix.nativeapp.dashboard.revenue.GrowthDirection
import com.daltalix.nativeapp.dashboard.revenue.RevenuePeriod

/**
 * The two revenue views: per-currency totals (basic) and one currency in detail (advanced).
 * onPeriodSelected widens the period to all time when the chosen period shows too little.
 */
@Composable
fun BasicRevenueView(
    currencies: List<BasicCurrencyRevenueUiModel>,
    period: RevenuePeriod,
    onPeriodSelected: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        currencies.forEach { currency ->
            RevenueCard(currency.currency) {
                if (currency.hasData) {
                    RevenueRow("Omzet", currency.totalRevenueLabel)
                    RevenueRow("Ontvangen", currency.receivedAmountLabel)
                    RevenueRow("Openstaand", currency.pendingAmountLabel)
                    RevenueRow("Transacties", currency.transactionCountLabel)
                    currency.growthLabel?.let { Text(it, color = growthColor(currency.growthDirection), style = MaterialTheme.typography.bodySmall) }
                } else {
                    Text("Nog geen inkomsten in ${currency.currency}.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        AllPeriodsAction(period, onPeriodSelected)
    }
}

@Composable
fun AdvancedRevenueView(
    selectedCurrency: String,
    stats: AdvancedRevenueUiModel?,
    period: RevenuePeriod,
    onPeriodSelected: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (stats == null) {
            Text("Nog geen uitgebreide data voor $selectedCurrency.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            AllPeriodsAction(period, onPeriodSelected)
            return@Column
        }
        RevenueCard("Overzicht ${stats.currency}") {
            RevenueRow("Omzet", stats.totalRevenueLabel)
            RevenueRow("Ontvangen", stats.receivedAmountLabel)
            RevenueRow("Openstaand", stats.pendingAmountLabel)
            RevenueRow("Transacties", stats.transactionCount.toString())
            RevenueRow("Betaald / openstaand", "${stats.paidCount} / ${stats.pendingCount}")
            RevenueRow("Gemiddelde order", stats.averageOrderValueLabel)
            stats.growthLabel?.let { RevenueRow("Groei", it) }
        }
        if (stats.chartPoints.isNotEmpty()) {
            // Bars are scaled to the largest total, so the highest point fills the width.
            val max = stats.chartPoints.maxOf { it.total }.takeIf { it > 0f } ?: 1f
            RevenueCard("Verloop") {
                stats.chartPoints.forEach { point ->
                    Text("${point.label}: ${"%.2f".format(point.total)}", style = MaterialTheme.typography.bodySmall)
                    Box(Modifier.fillMaxWidth((point.total / max).coerceIn(0.02f, 1f)).height(8.dp).background(MaterialTheme.colorScheme.primary, RoundedCornerShape(4.dp)))
                }
            }
        }
        if (stats.statusBreakdown.isNotEmpty()) {
            RevenueCard("Per status") {
                stats.statusBreakdown.forEach { RevenueRow("${it.statusLabel} (${it.count})", it.amountLabel) }
            }
        }
        if (stats.topItems.isNotEmpty()) {
            RevenueCard("Best verkocht") {
                stats.topItems.forEach { RevenueRow("${it.title} ${it.quantityLabel}", it.amountLabel) }
            }
        }
        if (stats.pendingPayments.isNotEmpty()) {
            RevenueCard("Openstaande betalingen") {
                stats.pendingPayments.forEach { payment ->
                    RevenueRow(payment.title, payment.amountLabel)
                    Text(
                        listOfNotNull(payment.customerName, payment.dateLabel, payment.statusLabel).joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        stats.refundsAndCancellations?.let { refunds ->
            RevenueCard("Terugbetalingen en annuleringen") {
                RevenueRow("Terugbetaald (${refunds.refundedCount})", refunds.refundedAmountLabel)
                RevenueRow("Geannuleerd (${refunds.cancelledCount})", refunds.cancelledAmountLabel)
            }
        }
        AllPeriodsAction(period, onPeriodSelected)
    }
}

@Composable
private fun AllPeriodsAction(period: RevenuePeriod, onPeriodSelected: () -> Unit) {
    if (period != RevenuePeriod.ALL) {
        TextButton(onClick = onPeriodSelected) { Text("Bekijk alle perioden") }
    }
}

@Composable
private fun RevenueCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    ElevatedCard(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp)) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
private fun RevenueRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun growthColor(direction: GrowthDirection): Color = when (direction) {
    GrowthDirection.UP -> MaterialTheme.colorScheme.primary
    GrowthDirection.DOWN -> MaterialTheme.colorScheme.error
    GrowthDirection.NEUTRAL -> MaterialTheme.colorScheme.onSurfaceVariant
}
