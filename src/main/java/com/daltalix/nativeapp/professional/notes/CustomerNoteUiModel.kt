package com.daltalix.nativeapp.professional.notes

/**
 * A note as the lists show it: ready labels beside the note itself in raw.
 */
data class CustomerNoteUiModel(
    val id: String,
    val customerLabel: String,
    val preview: String,
    val dateLabel: String,
    val contextLabel: String,
    val priorityLabel: String,
    val followUpLabel: String?,
    val typeLabel: String,
    val raw: CustomerNote,
)
