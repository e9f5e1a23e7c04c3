/*
 * Holds one conversation as Gson reads it from JSON: each annotated field takes its value from the
 * key in value or from any key listed in alternate, so payloads with differing key names fill the
 * same property. Timestamps stay raw strings, and the related booking and purchase uids point to
 * other records.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only conversationUid has no default; keys absent from the JSON leave other strings null,
 * unreadCount at 0 and the mute and block flags false.
 */
data class Conversation(
    @SerializedName(value = "conversation_uid", alternate = ["uid"])
    val conversationUid: String,
    @SerializedName(value = "conversation_type", alternate = ["type"])
    val conversationType: String? = null,
    val status: String? = null,
    val role: String? = null,
    @SerializedName(value = "business_id", alternate = ["onderneming_id"])
    val businessId: String? = null,
    @SerializedName("business_name")
    val businessName: String? = null,
    @SerializedName(value = "business_photo", alternate = ["business_image", "business_logo"])
    val businessPhoto: String? = null,
    @SerializedName("customer_name")
    val customerName: String? = null,
    @SerializedName("customer_email")
    val customerEmail: String? = null,
    @SerializedName(value = "customer_photo", alternate = ["customer_profile_photo", "profile_photo", "avatar_url"])
    val customerPhoto: String? = null,
    @SerializedName("related_booking_uid")
    val relatedBookingUid: String? = null,
    @SerializedName("related_purchase_uid")
    val relatedPurchaseUid: String? = null,
    @SerializedName("last_message_at")
    val lastMessageAt: String? = null,
    @SerializedName("updated_at")
    val updatedAt: String? = null,
    @SerializedName("unread_count")
    val unreadCount: Int = 0,
    @SerializedName("is_muted")
    val isMuted: Boolean = false,
    @SerializedName("is_blocked")
    val isBlocked: Boolean = false,
)
