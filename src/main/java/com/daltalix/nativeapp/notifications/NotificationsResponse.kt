package com.daltalix.nativeapp.notifications

import com.google.gson.annotations.SerializedName

/**
 * unreadCount is read from unread_count; items defaults to an empty list. Every field has a
 * default, so Gson builds it through the no-argument constructor and keeps these defaults for a
 * reply that leaves a field out.
 */
data class NotificationsResponse(
    val ok: Boolean = false,
    val message: String? = null,
    val items: List<AppNotification> = emptyList(),
    @SerializedName("unread_count") val unreadCount: Int = 0,
)
