/*
 * Holds deletion status fields that Gson reads from snake_case JSON keys; every field except
 * isFrozen is nullable, so absent values stay null.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

import com.google.gson.annotations.SerializedName

data class BusinessDeletionActionDto(
    @SerializedName("deletion_status")
    val deletionStatus: String? = null,
    @SerializedName("is_frozen")
    val isFrozen: Boolean = false,
    @SerializedName("deletion_scheduled_at")
    val deletionScheduledAt: String? = null,
    @SerializedName("remaining_days")
    val remainingDays: Int? = null,
)
