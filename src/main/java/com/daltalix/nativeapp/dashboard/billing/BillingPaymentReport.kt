/*
 * Holds one billing payment report as fixed values; nullable fields mark details a report may
 * lack.
 */
package com.daltalix.nativeapp.dashboard.billing

data class BillingPaymentReport(
    val reportUid: String,
    val status: String,
    val paymentDate: String?,
    val paymentMethod: String?,
    val paymentReference: String?,
    val hasProof: Boolean,
    val adminNote: String?,
)
