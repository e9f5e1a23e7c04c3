/*
 * Deletion request body that Gson serializes with snake_case keys, while reason keeps its own name
 * and may be null.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

import com.google.gson.annotations.SerializedName

data class BusinessDeletionRequest(
    @SerializedName("business_id")
    val businessId: Long,
    @SerializedName("confirm_business_name")
    val confirmBusinessName: String,
    @SerializedName("understands_freeze")
    val understandsFreeze: Boolean,
    val reason: String? = null,
)
