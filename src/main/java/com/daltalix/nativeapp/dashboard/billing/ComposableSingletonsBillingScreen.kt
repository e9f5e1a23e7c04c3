/*
 * Keeps two composable lambdas as values created once on this object and shared by every caller: a
 * back-arrow icon and a loading placeholder for a lazy list item.
 */
package com.daltalix.nativeapp.dashboard.billing

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.daltalix.nativeapp.dashboard.billing.components.BillingLoadingState

internal object ComposableSingletonsBillingScreen {
    /**
     * The Dutch content description is the only label screen readers get for this icon.
     */
    val backNavigationIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = "Terug"
        )
    }

    /**
     * The LazyItemScope receiver means it fits only where a lazy list item body is expected.
     */
    val loadingStateItem: @Composable LazyItemScope.() -> Unit = {
        BillingLoadingState()
    }
}
