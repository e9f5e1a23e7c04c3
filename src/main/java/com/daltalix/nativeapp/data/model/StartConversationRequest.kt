package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body opening a conversation with a business; type defaults to "general" when built in
 * Kotlin, and booking or purchase uids can tie it to a record.
 */
data class StartConversationRequest(
    @SerializedName("business_id")
    val businessId: String,
    val type: String = "general",
    @SerializedName("booking_uid")
    val bookingUid: String? = null,
    @SerializedName("purchase_uid")
    val purchaseUid: String? = null,
    @SerializedName("initiator_role")
    val initiatorRole: String? = null
)
