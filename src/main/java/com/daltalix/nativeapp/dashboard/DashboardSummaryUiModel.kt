/*
 * Flat, non-null summary that getSummary builds for display, with revenue defaults already
 * applied.
 */
package com.daltalix.nativeapp.dashboard

data class DashboardSummaryUiModel(
    val productsCount: Int,
    val openOrdersCount: Int,
    val openBookingsCount: Int,
    val unreadMessagesCount: Int,
    val revenueCurrency: String,
    val revenueAmount: Double
)
