/*
 * Immutable snapshot of the payment-report form; text fields start empty, proof-file details stay
 * null until a file is picked, and fieldErrors maps field keys to messages.
 */
package com.daltalix.nativeapp.dashboard.billing

data class PaymentReportFormState(
    val paymentDate: String = "",
    val paymentMethod: BillingPaymentMethod = BillingPaymentMethod.BANK_TRANSFER,
    val paymentReference: String = "",
    val customerNote: String = "",
    val proofFileUri: String? = null,
    val proofFileName: String? = null,
    val proofFileSize: Long? = null,
    val proofMimeType: String? = null,
    val fieldErrors: Map<String, String> = emptyMap()
)
