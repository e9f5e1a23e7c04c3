/*
 * Plain flags: whether the checklist applies and which three steps are done.
 */
package com.daltalix.nativeapp.dashboard.billing

data class ProfessionalChecklist(
    val required: Boolean,
    val paymentConfirmed: Boolean,
    val documentUploaded: Boolean,
    val verificationApproved: Boolean
)
