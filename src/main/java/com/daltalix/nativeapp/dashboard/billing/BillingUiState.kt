/*
 * The screen moves from Loading to either Error or Content, and BillingViewModel only changes
 * Content in place while every other state is left alone.
 */
package com.daltalix.nativeapp.dashboard.billing

sealed interface BillingUiState {
    data object Loading : BillingUiState

    data class Error(
        val message: String,
        val canRetry: Boolean = true
    ) : BillingUiState

    /**
     * Server data comes with the editable payment form; isSubmitting tracks a handling request in
     * flight and isPaymentSubmitted tracks a payment report in flight.
     */
    data class Content(
        val business: BillingBusiness,
        val invoice: BillingInvoice?,
        val handlingRequest: BillingHandlingRequest?,
        val paymentReport: BillingPaymentReport?,
        val professionalChecklist: ProfessionalChecklist?,
        val nextAction: String?,
        val selectedHandlingMethod: BillingHandlingMethod? = null,
        val paymentForm: PaymentReportFormState = PaymentReportFormState(),
        val isSubmitting: Boolean = false,
        val isPaymentSubmitted: Boolean = false,
        val successMessage: String? = null,
        val errorMessage: String? = null,
        val paymentDraftRestored: Boolean = false
    ) : BillingUiState
}
