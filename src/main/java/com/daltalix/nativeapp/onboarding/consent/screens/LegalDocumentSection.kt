package com.daltalix.nativeapp.onboarding.consent.screens

/**
 * Private to this file; title is nullable, so a section may have none.
 */
private data class LegalDocumentSection(
    val title: String?,
    val blocks: List<LegalDocumentBlock>
)
