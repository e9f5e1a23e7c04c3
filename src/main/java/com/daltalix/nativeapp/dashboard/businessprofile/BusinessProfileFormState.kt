/*
 * Immutable snapshot of a business profile form: editable text fields, plan, subscription and
 * verification values each paired with a label string, media capability flags, and per-field
 * errors. As a data class, updates are made with copy(), and equality compares every property.
 */
package com.daltalix.nativeapp.dashboard.businessprofile

/**
 * A no-argument instance is an empty form: zero id, blank strings, null optionals, false flags and
 * no errors. fieldErrors has the same type as BusinessProfileFieldException.fieldErrors, so that
 * map can be assigned without conversion.
 */
data class BusinessProfileFormState(
    val businessId: Long = 0,
    val businessUid: String? = null,
    val naam: String = "",
    val type: String = "",
    val fotoUrl: String? = null,
    val beschrijving: String = "",
    val adres: String = "",
    val telefoonnummer: String = "",
    val email: String = "",
    val website: String = "",
    val openingstijden: String = "",
    val planTier: String = "",
    val planLabel: String = "",
    val subscriptionStatus: String = "",
    val subscriptionStatusLabel: String = "",
    val billingCycle: String = "",
    val billingCycleLabel: String = "",
    val verificationStatus: String = "",
    val verificationStatusLabel: String = "",
    val verificationRequestedAt: String? = null,
    val verificationReviewedAt: String? = null,
    val verificationReviewNote: String? = null,
    val latestDocumentLabel: String? = null,
    val supportsBusinessMedia: Boolean = false,
    val canUploadBusinessPhoto: Boolean = false,
    val previewUrl: String? = null,
    val starterMediaMessage: String? = null,
    val professionalActivationMessage: String? = null,
    val fieldErrors: Map<String, String> = emptyMap(),
)
