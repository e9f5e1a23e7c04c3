/*
 * Gson model of the billing status payload. Every field is nullable with a null default, so keys
 * absent from the JSON stay null. SerializedName maps the snake_case keys.
 */
package com.daltalix.nativeapp.dashboard.billing

import com.google.gson.annotations.SerializedName

data class BillingStatusDto(
    val business: BillingBusinessDto? = null,
    val invoice: BillingInvoiceDto? = null,
    @SerializedName("handling_request") val handlingRequest: BillingHandlingRequestDto? = null,
    @SerializedName("payment_report") val paymentReport: BillingPaymentReportDto? = null,
    @SerializedName("next_action") val nextAction: String? = null,
    @SerializedName("professional_checklist") val professionalChecklist: ProfessionalChecklistDto? = null,
)
