/*
 * Holds one business's deletion status for the dashboard, with its dates and remaining days kept
 * as optional strings rather than as dates or numbers.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

data class BusinessDeletionStatus(
    val businessId: Long,
    val businessName: String,
    val state: BusinessDeletionState,
    val isFrozen: Boolean,
    val requestedAtLabel: String?,
    val scheduledAtLabel: String?,
    val remainingDaysLabel: String?,
    val canCancel: Boolean,
    val reason: String?,
    val planLabel: String?
)
