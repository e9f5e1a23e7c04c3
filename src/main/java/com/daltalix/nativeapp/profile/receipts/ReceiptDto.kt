/*
 * Holds one receipt as Gson reads it from JSON, keyed by the snake_case names where
 * @SerializedName is given.
 */
package com.daltalix.nativeapp.profile.receipts

import com.google.gson.annotations.SerializedName

/**
 * Only id is non-null, and amount and date stay raw strings with no parsing here.
 */
data class ReceiptDto(
    val id: Long,
    @SerializedName("receipt_number") val receiptNumber: String? = null,
    val date: String? = null,
    val description: String? = null,
    val amount: String? = null,
    val currency: String? = null,
    val status: String? = null,
    @SerializedName("receipt_url") val receiptUrl: String? = null
)
