/*
 * Holds one notification with its title, body, string payload and read state; Gson maps the
 * annotated fields from snake_case JSON keys.
 */
package com.daltalix.nativeapp.notifications

import com.google.gson.annotations.SerializedName

data class AppNotification(
    val id: String,
    @SerializedName("event_key") val eventKey: String,
    @SerializedName("audience_key") val audienceKey: String? = null,
    val title: String,
    val body: String,
    val payload: Map<String, String> = emptyMap(),
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("read_at") val readAt: String? = null,
)
