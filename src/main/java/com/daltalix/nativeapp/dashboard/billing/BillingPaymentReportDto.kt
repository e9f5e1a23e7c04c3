/*
 * Describes a payment report as Gson reads it from snake_case JSON keys, mapped to the camelCase
 * properties.
 */
package com.daltalix.nativeapp.dashboard.billing

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin emits a no-argument constructor, so absent keys
 * keep these defaults. The hasProof property reads either has_proof or proof_uploaded.
 */
data class BillingPaymentReportDto(
    @SerializedName("report_uid") val reportUid: String = "",
    val status: String = "",
    @SerializedName("payment_date") val paymentDate: String? = null,
    @SerializedName("payment_method") val paymentMethod: String? = null,
    @SerializedName("payment_reference") val paymentReference: String? = null,
    @SerializedName(value = "has_proof", alternate = ["proof_uploaded"]) val hasProof: Boolean = false,
    @SerializedName("admin_note") val adminNote: String? = null,
)
