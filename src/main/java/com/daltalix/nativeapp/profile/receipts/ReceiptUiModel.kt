/*
 * Holds one receipt as ready-to-show strings, with receiptUrl as the only nullable field.
 */
package com.daltalix.nativeapp.profile.receipts

data class ReceiptUiModel(
    val id: Long,
    val receiptNumber: String,
    val dateLabel: String,
    val description: String,
    val amountLabel: String,
    val statusLabel: String,
    val receiptUrl: String? = null
)
