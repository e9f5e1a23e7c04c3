/*
 * Display-ready pending payment: amount, date and status arrive as preformatted strings.
 */
package com.daltalix.nativeapp.dashboard.revenue

data class PendingPaymentUiModel(
    val id: String,
    val title: String,
    val customerName: String?,
    val amountLabel: String,
    val dateLabel: String,
    val statusLabel: String
)
