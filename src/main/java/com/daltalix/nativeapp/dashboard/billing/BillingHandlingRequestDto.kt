/*
 * Gson reads handling-request JSON into this class by its snake_case keys. Since every parameter
 * has a default, Kotlin emits a no-argument constructor, so keys the JSON lacks keep these
 * defaults.
 */
package com.daltalix.nativeapp.dashboard.billing

import com.google.gson.annotations.SerializedName

data class BillingHandlingRequestDto(
    val id: Long = 0,
    @SerializedName("request_uid") val requestUid: String = "",
    @SerializedName("handling_method") val handlingMethod: String = "",
    val status: String = "",
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("contacted_at") val contactedAt: String? = null,
    @SerializedName("contact_channel") val contactChannel: String? = null,
    @SerializedName("admin_note") val adminNote: String? = null,
)
