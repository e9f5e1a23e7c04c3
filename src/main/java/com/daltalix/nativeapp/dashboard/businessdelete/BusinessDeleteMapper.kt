/*
 * Turns deletion status and action responses into the BusinessDeletionStatus domain model. Raw
 * status and plan strings are normalized, and dates become dd-MM-yyyy labels. An action response
 * fills only the fields it carries and leaves the rest null.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/**
 * A remaining count of 1 reads "1 dag resterend", while a count such as 3 reads "3 dagen
 * resterend". A blank reason becomes null.
 */
fun BusinessDeletionStatusDto.toDomain(): BusinessDeletionStatus {
    return BusinessDeletionStatus(
        businessId = businessId,
        businessName = businessName,
        state = toDeletionState(deletionStatus),
        isFrozen = isFrozen,
        requestedAtLabel = toDateLabel(deletionRequestedAt),
        scheduledAtLabel = toDateLabel(deletionScheduledAt),
        remainingDaysLabel = remainingDays?.let { "$it dagen resterend" }?.let { if (remainingDays == 1) "1 dag resterend" else it },
        canCancel = canCancel,
        reason = reason?.takeIf { it.isNotBlank() },
        planLabel = toPlanLabel(planTier),
    )
}

/**
 * The caller supplies the id and name, and cancelability follows isFrozen, so a frozen business
 * counts as cancelable.
 */
fun BusinessDeletionActionDto.toStatusFallback(businessId: Long, businessName: String): BusinessDeletionStatus {
    return BusinessDeletionStatus(
        businessId = businessId,
        businessName = businessName,
        state = toDeletionState(deletionStatus),
        isFrozen = isFrozen,
        requestedAtLabel = null,
        scheduledAtLabel = toDateLabel(deletionScheduledAt),
        remainingDaysLabel = remainingDays?.let { "$it dagen resterend" }?.let { if (remainingDays == 1) "1 dag resterend" else it },
        canCancel = isFrozen,
        reason = null,
        planLabel = null,
    )
}

/**
 * Matching uses trimmed lowercase text, so " Frozen " becomes PENDING_DELETION. Any unlisted value
 * becomes UNKNOWN rather than failing.
 */
private fun toDeletionState(status: String?): BusinessDeletionState = when (status?.trim()?.lowercase()) {
    null, "", "none", "active" -> BusinessDeletionState.NONE
    "pending", "frozen", "pending_deletion" -> BusinessDeletionState.PENDING_DELETION
    "cancelled", "canceled" -> BusinessDeletionState.CANCELLED
    "finalized" -> BusinessDeletionState.FINALIZED
    "deleted" -> BusinessDeletionState.DELETED
    else -> BusinessDeletionState.UNKNOWN
}

// Formats a timestamp or date as dd-MM-yyyy; falls back to the raw value when it cannot be parsed.
private fun toDateLabel(value: String?): String? {
    if (value.isNullOrBlank()) return null
    val formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy")
    return runCatching {
        // Replacing the space lets a space-separated timestamp parse as ISO. A value without an
        // offset throws and falls through.
        OffsetDateTime.parse(value.replace(" ", "T")).format(formatter)
    }.getOrElse {
        runCatching {
            // Keeps only the date part before a T or a space, so a plain date or an offset-less
            // timestamp still formats.
            LocalDate.parse(value.substringBefore("T").substringBefore(" ")).format(formatter)
        }.getOrElse { value }
    }
}

/**
 * An unknown tier comes back as the original untrimmed string, not null.
 */
private fun toPlanLabel(planTier: String?): String? = when (planTier?.trim()?.lowercase()) {
    "starter", "free", "gratis" -> "Gratis"
    "klein", "ondernemer" -> "Ondernemer"
    "middel", "pro", "professional" -> "Professional"
    "", null -> null
    else -> planTier
}
