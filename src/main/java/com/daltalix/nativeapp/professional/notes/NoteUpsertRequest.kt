/*
 * Holds the JSON body for saving a note; Gson's SerializedName annotations map each Kotlin
 * property to its snake_case key.
 */
package com.daltalix.nativeapp.professional.notes

import com.google.gson.annotations.SerializedName

/**
 * Only businessId, noteText, noteType and priority are required; the optional fields default to
 * null, which Gson leaves out unless serializeNulls is on.
 */
data class NoteUpsertRequest(
    @SerializedName("business_id") val businessId: String,
    @SerializedName("customer_id") val customerId: String? = null,
    @SerializedName("customer_name") val customerName: String? = null,
    @SerializedName("context_type") val contextType: String? = null,
    @SerializedName("context_id") val contextId: String? = null,
    @SerializedName("note_text") val noteText: String,
    @SerializedName("note_type") val noteType: String,
    val priority: String,
    @SerializedName("follow_up_at") val followUpAt: String? = null
)
