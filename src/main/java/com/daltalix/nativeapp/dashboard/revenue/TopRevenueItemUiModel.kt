/*
 * Display-ready top revenue item with quantity and amount pre-formatted as text.
 */
package com.daltalix.nativeapp.dashboard.revenue

data class TopRevenueItemUiModel(
    val title: String,
    val quantityLabel: String,
    val amountLabel: String
)
