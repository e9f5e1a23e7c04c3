/*
 * Gson reads invoice JSON into this class, and the alternate names let invoice_uid fill
 * invoiceNumber and due_at fill expiresAt.
 */
package com.daltalix.nativeapp.dashboard.billing

import com.google.gson.annotations.SerializedName

data class BillingInvoiceDto(
    val id: Long = 0,
    @SerializedName(value = "invoice_number", alternate = ["invoice_uid"]) val invoiceNumber: String = "",
    val amount: Double = 0.0,
    val currency: String = "SRD",
    val status: String = "",
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName(value = "expires_at", alternate = ["due_at"]) val expiresAt: String? = null,
    @SerializedName("target_plan") val targetPlan: String? = null,
)
