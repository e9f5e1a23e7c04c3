package com.daltalix.nativeapp.professional.notes

// ─── Domain models ────────────────────────────────────────────────────────────

data class CustomerNote(
    val id: String,
    val businessId: String,
    val customerId: String?,
    val customerName: String?,
    val contextType: NoteContextType?,
    val contextId: String?,
    val noteText: String,
    val noteType: NoteType,
    val priority: NotePriority,
    val followUpAt: String?,
    val isFollowUpDone: Boolean,
    val createdAt: String,
    val updatedAt: String?,
    val authorName: String?,
)
