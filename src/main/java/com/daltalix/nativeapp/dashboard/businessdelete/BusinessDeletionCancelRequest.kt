/*
 * Gson serializes this body as a single business_id field.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

import com.google.gson.annotations.SerializedName

data class BusinessDeletionCancelRequest(
    @SerializedName("business_id")
    val businessId: Long,
)
