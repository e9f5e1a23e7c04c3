/*
 * Gson-parsed pending payment; any missing field stays null, amount then reads 0.0, and JSON
 * customer_name fills customerName.
 */
package com.daltalix.nativeapp.dashboard.revenue

import com.google.gson.annotations.SerializedName

data class PendingPaymentDto(
    val id: String? = null,
    val title: String? = null,
    @SerializedName("customer_name") val customerName: String? = null,
    val amount: Double = 0.0,
    val currency: String? = null,
    val date: String? = null,
    val status: String? = null
)
