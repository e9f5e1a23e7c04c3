/*
 * Describes a business record read from JSON with Gson, covering profile details, subscription and
 * billing state, verification, public visibility and a deletion lifecycle. SerializedName maps
 * snake_case keys onto camelCase properties. A nested PaymentRequest holds the active invoice,
 * which links the record to billing. Timestamps stay raw strings and are never parsed here.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName
import com.daltalix.nativeapp.billing.PaymentRequest

/**
 * Only id and name are required when the class is built in Kotlin. Every other property is
 * nullable or has a default. When alternate keys are listed, any one of them fills the property on
 * read, but writing always uses the main name. For example, a payload with "owner_uid" sets
 * userUid, and serializing it back emits "user_uid". Likewise "remaining_deletion_days" comes back
 * out as "remaining_days".
 */
data class Business(
    val id: String,
    
    @SerializedName(value = "business_uid", alternate = ["uid"])
    val businessUid: String? = null,
    
    @SerializedName(value = "user_uid", alternate = ["owner_uid", "seller_uid"])
    val userUid: String? = null,
    
    val name: String,
    val type: String? = null,
    val photo: String? = null,
    val status: String? = null,
    val color: String? = null,
    val description: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val website: String? = null,
    
    @SerializedName("opening_hours")
    val openingHours: String? = null,
    
    @SerializedName("plan_tier")
    val planTier: String? = null,
    
    @SerializedName("subscription_status")
    val subscriptionStatus: String? = null,
    
    @SerializedName("billing_cycle")
    val billingCycle: String? = null,
    
    @SerializedName("subscription_started_at")
    val subscriptionStartedAt: String? = null,
    
    @SerializedName("subscription_expires_at")
    val subscriptionExpiresAt: String? = null,
    
    @SerializedName("next_invoice_at")
    val nextInvoiceAt: String? = null,
    
    @SerializedName("is_public_visible")
    val isPublicVisible: Boolean = true,
    
    @SerializedName("is_verified")
    val isVerified: Boolean = false,
    
    @SerializedName("verification_status")
    val verificationStatus: String? = null,
    
    @SerializedName("deletion_status")
    val deletionStatus: String? = null,
    
    @SerializedName("is_frozen")
    val isFrozen: Boolean = false,
    
    @SerializedName("deletion_requested_at")
    val deletionRequestedAt: String? = null,
    
    @SerializedName("deletion_scheduled_at")
    val deletionScheduledAt: String? = null,
    
    @SerializedName(value = "remaining_days", alternate = ["remaining_deletion_days"])
    val deletionRemainingDays: Int? = null,
    
    @SerializedName("can_cancel_deletion")
    val canCancelDeletion: Boolean = false,
    
    @SerializedName("deletion_reason")
    val deletionReason: String? = null,
    
    @SerializedName("active_invoice")
    val activeInvoice: PaymentRequest? = null,
    
    @SerializedName("created_at")
    val createdAt: String? = null
)
