/*
 * Gson shape of the checklist with snake_case keys; since every field has a default, a key missing
 * from the JSON leaves that flag false.
 */
package com.daltalix.nativeapp.dashboard.billing

import com.google.gson.annotations.SerializedName

data class ProfessionalChecklistDto(
    val required: Boolean = false,
    @SerializedName("payment_confirmed") val paymentConfirmed: Boolean = false,
    @SerializedName("document_uploaded") val documentUploaded: Boolean = false,
    @SerializedName("verification_approved") val verificationApproved: Boolean = false
)
