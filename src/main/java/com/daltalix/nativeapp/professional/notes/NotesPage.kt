/*
 * Holds one page of notes with a total count and next-page flag.
 */
package com.daltalix.nativeapp.professional.notes

data class NotesPage(
    val notes: List<CustomerNote>,
    val total: Int,
    val hasNext: Boolean,
)
