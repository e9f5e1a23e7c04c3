/*
 * Invoice as the billing UI state holds it, copied field by field from BillingInvoiceDto.
 */
package com.daltalix.nativeapp.dashboard.billing

data class BillingInvoice(
    val id: Long,
    val invoiceNumber: String,
    val amount: Double,
    val currency: String,
    val status: String,
    val createdAt: String?,
    val expiresAt: String?,
    val targetPlan: String? = null,
)
