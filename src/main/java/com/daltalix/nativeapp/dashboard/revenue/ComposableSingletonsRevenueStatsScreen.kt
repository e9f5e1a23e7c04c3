package com.daltalix.nativeapp.dashboard.revenue

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.daltalix.nativeapp.dashboard.revenue.components.RevenueLoadingState

/**
 * Each lambda is built once when the object initialises and is then shared by every caller, not
 * rebuilt on each recomposition.
 */
internal object ComposableSingletonsRevenueStatsScreen {
    // List item shown while the revenue stats are loading
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        RevenueLoadingState()
    }

    // Navigation icon of the top bar
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Terug")
    }
}
