package com.daltalix.nativeapp.professional.notes

import com.daltalix.nativeapp.professional.customers.toShortDate
import java.util.Locale

/**
 * Returns null for a null or blank noteText, so such entries are dropped. Other blank fields
 * become null or fall back, and a missing id is built from the text's hash, so identical texts get
 * identical ids.
 */
fun CustomerNoteDto.toDomain(fallbackBusinessId: String): CustomerNote? {
    val text = noteText?.takeIf { it.isNotBlank() } ?: return null
    return CustomerNote(
        id = id.orEmpty().ifBlank { "note_${text.hashCode()}" },
        businessId = businessId.orEmpty().ifBlank { fallbackBusinessId },
        customerId = customerId?.takeIf { it.isNotBlank() },
        customerName = customerName?.takeIf { it.isNotBlank() },
        contextType = contextType.toNoteContextType(),
        contextId = contextId?.takeIf { it.isNotBlank() },
        noteText = text,
        noteType = noteType.toNoteType(),
        priority = priority.toNotePriority(),
        followUpAt = followUpAt?.takeIf { it.isNotBlank() },
        isFollowUpDone = isFollowUpDone == true,
        createdAt = createdAt?.takeIf { it.isNotBlank() } ?: todayIso(),
        updatedAt = updatedAt?.takeIf { it.isNotBlank() },
        authorName = authorName?.takeIf { it.isNotBlank() },
    )
}

fun CustomerNote.toUiModel(): CustomerNoteUiModel =
    CustomerNoteUiModel(
        id = id,
        customerLabel = customerName?.takeIf { it.isNotBlank() } ?: "Geen klant",
        preview = noteText.trim().replace('\n', ' ').let {
            // Newlines become spaces first. A 100-character text gives its first 69 characters
            // plus "...", 72 in all, while a 72-character text is kept whole.
            if (it.length > 72) it.take(69) + "..." else it
        },
        dateLabel = createdAt.toShortDate(),
        contextLabel = contextType?.label() ?: "Algemeen",
        priorityLabel = priority.label(),
        followUpLabel = followUpAt?.takeIf { it.isNotBlank() }?.let { "Opvolgen: ${it.toShortDate()}" },
        typeLabel = noteType.label(),
        raw = this,
    )

/**
 * When the draft has no contextId, the customerId is used in its place. The text is trimmed, but
 * the customer fields are passed through unchanged.
 */
fun NoteDraft.toRequest(businessId: String): NoteUpsertRequest =
    NoteUpsertRequest(
        businessId = businessId,
        customerId = customerId,
        customerName = customerName,
        contextType = contextType?.apiValue(),
        contextId = contextId ?: customerId,
        noteText = noteText.trim(),
        noteType = noteType.apiValue(),
        priority = priority.apiValue(),
        followUpAt = followUpAt?.takeIf { it.isNotBlank() },
    )

/**
 * Without an existing note, createdAt is now and updatedAt is null. With one, its createdAt, done
 * flag and author are kept and updatedAt is set to now.
 */
fun NoteUpsertRequest.toLocalNote(id: String, existing: CustomerNote? = null): CustomerNote {
    val now = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME)
    return CustomerNote(
        id = id,
        businessId = businessId,
        customerId = customerId,
        customerName = customerName,
        contextType = contextType?.toNoteContextType(),
        contextId = contextId,
        noteText = noteText,
        noteType = noteType.toNoteType(),
        priority = priority.toNotePriority(),
        followUpAt = followUpAt,
        isFollowUpDone = existing?.isFollowUpDone == true,
        createdAt = existing?.createdAt ?: now,
        updatedAt = if (existing != null) now else null,
        authorName = existing?.authorName,
    )
}

// Accepts both English and Dutch values.
fun String?.toNoteContextType(): NoteContextType? =
    when (this?.trim()?.lowercase(Locale.US)) {
        "customer", "klant" -> NoteContextType.CUSTOMER
        "booking", "boeking" -> NoteContextType.BOOKING
        "order", "bestelling" -> NoteContextType.ORDER
        "conversation", "message", "bericht" -> NoteContextType.MESSAGE
        "appointment", "afspraak" -> NoteContextType.APPOINTMENT
        else -> null
    }

/**
 * Null or unrecognised values fall back to GENERAL rather than null.
 */
fun String?.toNoteType(): NoteType =
    when (this?.trim()?.lowercase(Locale.US)) {
        "appointment", "afspraak" -> NoteType.APPOINTMENT
        "complaint", "klacht" -> NoteType.COMPLAINT
        "preference", "voorkeur" -> NoteType.PREFERENCE
        "payment", "betaling" -> NoteType.PAYMENT
        "follow_up", "follow-up", "opvolging" -> NoteType.FOLLOW_UP
        else -> NoteType.GENERAL
    }

/**
 * Null or unrecognised values fall back to NORMAL.
 */
fun String?.toNotePriority(): NotePriority =
    when (this?.trim()?.lowercase(Locale.US)) {
        "high", "hoog" -> NotePriority.HIGH
        "low", "laag" -> NotePriority.LOW
        else -> NotePriority.NORMAL
    }

fun NoteContextType?.label(): String = when (this) {
    NoteContextType.CUSTOMER -> "Klant"
    NoteContextType.ORDER -> "Order"
    NoteContextType.BOOKING -> "Boeking"
    NoteContextType.MESSAGE -> "Gesprek"
    NoteContextType.APPOINTMENT -> "Afspraak"
    null -> "Algemeen"
}

fun NoteType.label(): String = when (this) {
    NoteType.APPOINTMENT -> "Afspraak"
    NoteType.COMPLAINT -> "Klacht"
    NoteType.PREFERENCE -> "Voorkeur"
    NoteType.PAYMENT -> "Betaling"
    NoteType.FOLLOW_UP -> "Opvolging"
    NoteType.GENERAL -> "Algemeen"
}

fun NotePriority.label(): String = when (this) {
    NotePriority.HIGH -> "Hoog"
    NotePriority.LOW -> "Laag"
    NotePriority.NORMAL -> "Normaal"
}

/**
 * Each constant lowercases to a value its parser accepts back, for example FOLLOW_UP becomes
 * "follow_up" and MESSAGE becomes "message".
 */
fun NoteContextType.apiValue(): String = name.lowercase(Locale.US)
fun NoteType.apiValue(): String = name.lowercase(Locale.US)
fun NotePriority.apiValue(): String = name.lowercase(Locale.US)

fun CustomerNote.matchesFilter(filter: NotesFilter): Boolean {
    // Only the date part of the follow-up timestamp is compared.
    val followDate = followUpAt?.takeIf { it.isNotBlank() }?.let {
        // Cutting at "T" or a space lets both date-time styles parse as a plain date. An
        // unparsable value yields null, which excludes the note from TODAY and THIS_WEEK.
        runCatching { java.time.LocalDate.parse(it.substringBefore("T").substringBefore(" ")) }.getOrNull()
    }
    val today = java.time.LocalDate.now()
    return when (filter) {
        NotesFilter.ALL -> true
        NotesFilter.TODAY -> {
            followDate == today
        }
        // Any non-null followUpAt counts here, even a blank or unparsable one that the date-based
        // filters reject.
        NotesFilter.FOLLOW_UP -> followUpAt != null && !isFollowUpDone
        NotesFilter.HIGH -> priority == NotePriority.HIGH
        // The window is inclusive at both ends, today through today plus seven days, so it spans
        // eight dates.
        NotesFilter.THIS_WEEK -> followDate != null && !followDate.isBefore(today) && !followDate.isAfter(today.plusDays(7))
    }
}

fun todayIso(): String = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME)
