/*
 * Draws one status chip per list index. The item is unpacked into a status and a label, and the
 * chip shows as selected when that status matches the order's current status. Clicking it reports
 * the status, and every chip is disabled while an update is running.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.daltalix.nativeapp.data.model.Order

internal class DashboardIncomingItemContent(
    private val items: List<Any?>,
    private val order: Order,
    private val isUpdating: Boolean,
    private val onStatusSelected: (String) -> Unit,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Elements must be Pair<String, String>, and an element that is not a Pair throws
        // ClassCastException here.
        val (status, label) = @Suppress("UNCHECKED_CAST") (items[index] as Pair<String, String>)
        // The match ignores case, so an order status "Ready" selects the chip for "ready".
        val selected = order.status.equals(status, ignoreCase = true)
        FilterChip(
            selected = selected,
            onClick = remember(onStatusSelected, status) {
                DashboardStatusSelectAction(onStatusSelected, status)
            },
            enabled = !isUpdating,
            label = {
                DashboardStatusLabel(
                    isUpdating = isUpdating,
                    order = order,
                    status = status,
                    label = label,
                )()
            },
        )
    }
}
