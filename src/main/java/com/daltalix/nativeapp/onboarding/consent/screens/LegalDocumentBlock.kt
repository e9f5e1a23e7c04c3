/*
 * Models legal document content as paragraphs or marked list items.
 */
package com.daltalix.nativeapp.onboarding.consent.screens

internal sealed interface LegalDocumentBlock {
    data class Paragraph(val text: String) : LegalDocumentBlock
    data class ListItem(val marker: String, val text: String) : LegalDocumentBlock
}
