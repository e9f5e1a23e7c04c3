package com.daltalix.nativeapp.professional.customers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class CustomerTimelineItem(
    private val items: List<CustomerTimelineUiModel>,
) : @Composable LazyItemScope.(Int) -> Unit {
    /**
     * The scope argument is ignored; only the index picks which timeline row to draw.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        TimelineRow(items[index])
    }
}
