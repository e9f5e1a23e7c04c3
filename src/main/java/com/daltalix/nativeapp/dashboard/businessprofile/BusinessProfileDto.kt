/*
 * Describes one business profile as Gson reads it. Keys match property names unless
 * @SerializedName maps a snake_case key. Because every constructor parameter has a default, Kotlin
 * also generates a no-argument constructor, so a key missing from the JSON leaves that field at
 * its default.
 */
package com.daltalix.nativeapp.dashboard.businessprofile

import com.google.gson.annotations.SerializedName

/**
 * Raw codes such as planTier, subscriptionStatus, billingCycle and verificationStatus are non-null
 * and default to an empty string, while their matching label fields are nullable and default to
 * null. The two Boolean flags default to false, so a profile without them reads as having no
 * business media support and no photo upload permission.
 */
data class BusinessProfileDto(
    val id: Long = 0L,
    @SerializedName("business_uid") val businessUid: String? = null,
    val naam: String = "",
    val type: String = "",
    @SerializedName("foto_url") val fotoUrl: String? = null,
    val beschrijving: String = "",
    val adres: String = "",
    val telefoonnummer: String = "",
    val email: String = "",
    val website: String = "",
    val openingstijden: String = "",
    @SerializedName("plan_tier") val planTier: String = "",
    @SerializedName("plan_label") val planLabel: String? = null,
    @SerializedName("subscription_status") val subscriptionStatus: String = "",
    @SerializedName("subscription_status_label") val subscriptionStatusLabel: String? = null,
    @SerializedName("billing_cycle") val billingCycle: String = "",
    @SerializedName("billing_cycle_label") val billingCycleLabel: String? = null,
    @SerializedName("verification_status") val verificationStatus: String = "",
    @SerializedName("verification_status_label") val verificationStatusLabel: String? = null,
    @SerializedName("verification_requested_at") val verificationRequestedAt: String? = null,
    @SerializedName("verification_reviewed_at") val verificationReviewedAt: String? = null,
    @SerializedName("verification_review_note") val verificationReviewNote: String? = null,
    @SerializedName("latest_document_label") val latestDocumentLabel: String? = null,
    @SerializedName("supports_business_media") val supportsBusinessMedia: Boolean = false,
    @SerializedName("can_upload_business_photo") val canUploadBusinessPhoto: Boolean = false,
    @SerializedName("starter_media_message") val starterMediaMessage: String? = null,
    @SerializedName("professional_activation_message") val professionalActivationMessage: String? = null,
    @SerializedName("preview_url") val previewUrl: String? = null,
)
