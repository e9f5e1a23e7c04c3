/*
 * Request body naming a business, invoice and handling method, serialized by Gson with snake_case
 * keys.
 */
package com.daltalix.nativeapp.dashboard.billing

import com.google.gson.annotations.SerializedName

data class BillingHandlingRequestBody(
    @SerializedName("business_id") val businessId: Long,
    @SerializedName("invoice_id") val invoiceId: Long,
    @SerializedName("handling_method") val handlingMethod: String,
)
