/*
 * Builds the Content UI state from a BillingStatusDto by copying each present nested DTO into its
 * domain class. Whatever the server omits is derived locally: the business from the caller's
 * fallback, the checklist from plan, payment and verification state, and the next action from
 * fallbackNextAction.
 */
package com.daltalix.nativeapp.dashboard.billing

fun BillingStatusDto.toContent(fallbackBusiness: BillingBusiness): BillingUiState.Content {
    // Fields are passed by position, so their order must match the BillingBusiness constructor.
    val mappedBusiness = business?.let {
        BillingBusiness(it.id, it.name, it.planTier, it.subscriptionStatus, it.billingCycle, it.verificationStatus, it.subscriptionExpiresAt)
    } ?: fallbackBusiness
    val mappedInvoice = invoice?.let {
        BillingInvoice(it.id, it.invoiceNumber, it.amount, it.currency, it.status, it.createdAt, it.expiresAt, it.targetPlan)
    }
    val mappedHandling = handlingRequest?.let {
        BillingHandlingRequest(it.id, it.requestUid, it.handlingMethod, it.status, it.createdAt, it.contactedAt, it.contactChannel, it.adminNote)
    }
    val mappedPayment = paymentReport?.let {
        BillingPaymentReport(it.reportUid, it.status, it.paymentDate, it.paymentMethod, it.paymentReference, it.hasProof, it.adminNote)
    }
    val verified = mappedBusiness.verificationStatus?.lowercase() in setOf("approved", "verified")
    // equals on a null receiver returns false here, so a missing invoice, handling request or
    // report simply does not count as paid.
    val paid = mappedInvoice?.status.equals("paid", true) || mappedHandling?.status.equals("paid", true) || mappedPayment?.status.equals("approved", true)
    // Without a server checklist, verified fills both documentUploaded and verificationApproved.
    val userChecklist = professionalChecklist?.let { ProfessionalChecklist(it.required, it.paymentConfirmed, it.documentUploaded, it.verificationApproved) }
        ?: ProfessionalChecklist(BillingStatusMapper.isProfessional(mappedBusiness.planTier), paid, verified, verified)
    return BillingUiState.Content(
        mappedBusiness,
        mappedInvoice,
        mappedHandling,
        mappedPayment,
        userChecklist,
        nextAction ?: fallbackNextAction(mappedInvoice, mappedHandling, mappedPayment, mappedBusiness),
    )
}

private fun fallbackNextAction(
    invoice: BillingInvoice?,
    handling: BillingHandlingRequest?,
    report: BillingPaymentReport?,
    business: BillingBusiness,
): String = when {
    // First match wins, so an active subscription outranks a pending invoice or any handling
    // state.
    business.subscriptionStatus.equals("active", true) -> "active"
    invoice?.status.equals("pending", true) && handling == null -> "choose_handling"
    handling?.status.equals("pending_contact", true) -> "wait_for_contact"
    BillingStatusMapper.isPaymentReportAllowed(handling?.status) -> "report_payment"
    report?.status in setOf("submitted", "under_review") -> "wait_for_review"
    else -> "manage_plan"
}
