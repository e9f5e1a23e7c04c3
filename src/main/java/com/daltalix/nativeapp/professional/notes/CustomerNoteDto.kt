package com.daltalix.nativeapp.professional.notes

import com.google.gson.annotations.SerializedName

/**
 * A note as the server sends it; every field may be missing.
 */
data class CustomerNoteDto(
    val id: String? = null,
    @SerializedName("business_id") val businessId: String? = null,
    @SerializedName("customer_id") val customerId: String? = null,
    @SerializedName("customer_name") val customerName: String? = null,
    @SerializedName("context_type") val contextType: String? = null,
    @SerializedName("context_id") val contextId: String? = null,
    @SerializedName("note_text") val noteText: String? = null,
    @SerializedName("note_type") val noteType: String? = null,
    val priority: String? = null,
    @SerializedName("follow_up_at") val followUpAt: String? = null,
    @SerializedName("is_follow_up_done") val isFollowUpDone: Boolean? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("author_name") val authorName: String? = null,
)
