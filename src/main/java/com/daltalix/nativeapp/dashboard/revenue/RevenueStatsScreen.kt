/*
 * Shows revenue statistics as one scrolling list whose rows depend on the view model's current
 * state. The screen collects uiState from RevenueStatsViewModel and asks it to load stats whenever
 * the business id or order list changes. It then renders a header followed by loading, empty,
 * error or success rows. Taps on the toggle, period filter and currency tabs go straight to
 * view-model methods, and each new state they emit recomposes the list.
 */
package com.daltalix.nativeapp.dashboard.revenue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.daltalix.nativeapp.dashboard.revenue.components.AdvancedRevenueView
import com.daltalix.nativeapp.dashboard.revenue.components.BasicRevenueView
import com.daltalix.nativeapp.dashboard.revenue.components.CurrencyTabs
import com.daltalix.nativeapp.dashboard.revenue.components.EmptyRevenueState
import com.daltalix.nativeapp.dashboard.revenue.components.RevenueErrorState
import com.daltalix.nativeapp.dashboard.revenue.components.RevenuePeriodFilter
import com.daltalix.nativeapp.dashboard.revenue.components.RevenueViewToggle
import com.daltalix.nativeapp.data.model.Order

/**
 * The default viewModel() is scoped to the nearest ViewModelStoreOwner, so callers can pass their
 * own instance to share it; businessId and localOrders default to null and reach loadRevenueStats
 * unchanged.
 */
@Composable
fun RevenueStatsScreen(
    innerPadding: PaddingValues,
    onBack: () -> Unit,
    businessId: String? = null,
    localOrders: List<Order>? = null,
    onDismiss: (() -> Unit)? = null,
    viewModel: RevenueStatsViewModel = viewModel()
) {
    // collectAsState subscribes while this composable is in the composition, and every new uiState
    // value recomposes the list below.
    val uiState by viewModel.uiState.collectAsState()

    // Reload whenever the business or the supplied orders change.
    LaunchedEffect(businessId, localOrders) {
        // Effect keys are compared with equals, so a new list whose elements are equal to the
        // previous one does not restart the load.
        viewModel.loadRevenueStats(businessId = businessId, localOrders = localOrders)
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding),
        contentPadding = PaddingValues(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 104.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The header is emitted before the state switch, so the back button stays reachable while
        // loading, empty or failed.
        item {
            RevenueHeader(onBack = onBack)
        }

        // Binding uiState to a local val lets each branch smart-cast to its subtype, which the
        // delegated property itself cannot do.
        when (val state = uiState) {
            RevenueStatsUiState.Loading -> {
                item(content = ComposableSingletonsRevenueStatsScreen.loadingItem)
            }

            is RevenueStatsUiState.Empty -> {
                item {
                    RevenueViewToggle(
                        selectedMode = state.viewMode,
                        onModeSelected = viewModel::selectViewMode
                    )
                }
                item {
                    // The title is one of two fixed strings chosen by view mode, while the message
                    // text comes from the state.
                    EmptyRevenueState(
                        title = if (state.viewMode == RevenueViewMode.BASIC) {
                            "Nog geen financien"
                        } else {
                            "Nog geen uitgebreide data"
                        },
                        message = state.message
                    )
                }
            }

            is RevenueStatsUiState.Error -> {
                item {
                    // Retry goes through refresh with only businessId; localOrders is not passed
                    // on this path.
                    RevenueErrorState(
                        message = state.message,
                        onRetry = { viewModel.refresh(businessId) }
                    )
                }
            }

            is RevenueStatsUiState.Success -> {
                item {
                    RevenueViewToggle(
                        selectedMode = state.viewMode,
                        onModeSelected = viewModel::selectViewMode
                    )
                }
                item {
                    RevenuePeriodFilter(
                        selectedPeriod = state.period,
                        onPeriodSelected = viewModel::selectPeriod
                    )
                }
                // The currency tabs appear only in ADVANCED mode, because the basic view receives
                // every currency in basicCurrencies at once.
                if (state.viewMode == RevenueViewMode.ADVANCED) {
                    item {
                        CurrencyTabs(
                            selectedCurrency = state.selectedCurrency,
                            onCurrencySelected = viewModel::selectCurrency
                        )
                    }
                }
                // One item holds whichever view matches the mode, so switching modes replaces this
                // row's content rather than adding rows.
                item {
                    if (state.viewMode == RevenueViewMode.BASIC) {
                        BasicRevenueView(
                            currencies = state.basicCurrencies,
                            period = state.period,
                            onPeriodSelected = { viewModel.selectPeriod(RevenuePeriod.ALL) }
                        )
                    } else {
                        AdvancedRevenueView(
                            selectedCurrency = state.selectedCurrency,
                            stats = state.advanced,
                            period = state.period,
                            onPeriodSelected = { viewModel.selectPeriod(RevenuePeriod.ALL) }
                        )
                    }
                }
            }
        }

    }
}

@Composable
private fun RevenueHeader(
    onBack: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The button calls onBack directly, so this header does no navigation of its own.
        IconButton(onClick = onBack, content = ComposableSingletonsRevenueStatsScreen.backIcon)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("Financien", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(
                "Kies zelf hoeveel cijfers je wilt zien.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
