/*
 * Describes the deletion-status JSON for one business so that Gson can parse it.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

import com.google.gson.annotations.SerializedName

/**
 * Gson maps each annotated property to its snake_case JSON key, while reason has no annotation and
 * is matched by its property name. The remaining days arrive as a nullable Int, and the two
 * timestamps arrive as nullable strings.
 */
data class BusinessDeletionStatusDto(
    @SerializedName("business_id") val businessId: Long,
    @SerializedName("business_uid") val businessUid: String? = null,
    @SerializedName("business_name") val businessName: String,
    @SerializedName("deletion_status") val deletionStatus: String? = null,
    @SerializedName("is_frozen") val isFrozen: Boolean = false,
    @SerializedName("deletion_requested_at") val deletionRequestedAt: String? = null,
    @SerializedName("deletion_scheduled_at") val deletionScheduledAt: String? = null,
    @SerializedName("remaining_days") val remainingDays: Int? = null,
    @SerializedName("can_cancel") val canCancel: Boolean = false,
    val reason: String? = null,
    @SerializedName("counts_as_active_free_business")
    val countsAsActiveFreeBusiness: Boolean? = null,
    @SerializedName("plan_tier") val planTier: String? = null
)
