package com.daltalix.nativeapp.onboarding.consent.screens

/**
 * Internal, so LegalDocumentScreen can build it; title is nullable, so a section may have none.
 */
internal data class LegalDocumentSection(
    val title: String?,
    val blocks: List<LegalDocumentBlock>
)
