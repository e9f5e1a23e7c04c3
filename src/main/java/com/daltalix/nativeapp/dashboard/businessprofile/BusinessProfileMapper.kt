/*
 * Converts between the server's profile object and the editable form state: toFormState builds
 * screen state from a response, and toUpdateRequest turns the form back into the save payload.
 * Blank optional strings become null, and a missing or blank label falls back to its raw code
 * value.
 */
package com.daltalix.nativeapp.dashboard.businessprofile

/**
 * fieldErrors defaults to empty, so callers that only load data need not pass it. For example, a
 * blank planLabel with planTier "pro" gives planLabel "pro".
 */
fun BusinessProfileDto.toFormState(
    fieldErrors: Map<String, String> = emptyMap()
): BusinessProfileFormState = BusinessProfileFormState(
    businessId = id,
    businessUid = businessUid,
    naam = naam,
    type = type,
    fotoUrl = fotoUrl?.ifBlank { null },
    beschrijving = beschrijving,
    adres = adres,
    telefoonnummer = telefoonnummer,
    email = email,
    website = website,
    openingstijden = openingstijden,
    planTier = planTier,
    planLabel = planLabel?.ifBlank { null } ?: planTier,
    subscriptionStatus = subscriptionStatus,
    subscriptionStatusLabel = subscriptionStatusLabel?.ifBlank { null }
        ?: subscriptionStatus,
    billingCycle = billingCycle,
    billingCycleLabel = billingCycleLabel?.ifBlank { null } ?: billingCycle,
    verificationStatus = verificationStatus,
    verificationStatusLabel = verificationStatusLabel?.ifBlank { null }
        ?: verificationStatus,
    verificationRequestedAt = verificationRequestedAt?.ifBlank { null },
    verificationReviewedAt = verificationReviewedAt?.ifBlank { null },
    verificationReviewNote = verificationReviewNote?.ifBlank { null },
    latestDocumentLabel = latestDocumentLabel?.ifBlank { null },
    supportsBusinessMedia = supportsBusinessMedia,
    canUploadBusinessPhoto = canUploadBusinessPhoto,
    previewUrl = previewUrl?.ifBlank { null },
    starterMediaMessage = starterMediaMessage?.ifBlank { null },
    professionalActivationMessage = professionalActivationMessage?.ifBlank { null },
    fieldErrors = fieldErrors
)

/**
 * Only the editable text fields are trimmed and sent; plan, subscription, verification and media
 * fields are not sent. Example: naam "  Bakker " is sent as "Bakker".
 */
fun BusinessProfileFormState.toUpdateRequest(): BusinessProfileUpdateRequest =
    BusinessProfileUpdateRequest(
        businessId = businessId,
        naam = naam.trim(),
        type = type.trim(),
        beschrijving = beschrijving.trim(),
        adres = adres.trim(),
        telefoonnummer = telefoonnummer.trim(),
        email = email.trim(),
        website = website.trim(),
        openingstijden = openingstijden.trim()
    )
