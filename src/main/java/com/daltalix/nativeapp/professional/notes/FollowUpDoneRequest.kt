/*
 * Gson request body that sets whether a follow-up is done, using snake_case JSON keys for one
 * business.
 */
package com.daltalix.nativeapp.professional.notes

import com.google.gson.annotations.SerializedName

data class FollowUpDoneRequest(
    @SerializedName("business_id")
    val businessId: String,
    @SerializedName("is_follow_up_done")
    val isFollowUpDone: Boolean,
)
