/*
 * Gson model of one page of invoice orders.
 */
package com.daltalix.nativeapp.profile.invoices

import com.google.gson.annotations.SerializedName
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.paging.NumberedPaginationDto

/**
 * Gson also accepts "ok" for success and "items" or "orders" for data, and missing fields stay at
 * these defaults.
 */
data class InvoicesResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    @SerializedName(value = "data", alternate = ["items", "orders"])
    val data: List<Order>? = null,
    val pagination: NumberedPaginationDto? = null,
    val message: String? = null,
)
