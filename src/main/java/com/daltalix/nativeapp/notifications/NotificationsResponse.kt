package com.daltalix.nativeapp.notifications

import com.google.gson.annotations.SerializedName

/**
 * unreadCount is read from unread_count; items defaults to an empty list.
 */
data class NotificationsResponse(
    val ok: Boolean,
    val message: String? = null,
    val items: List<AppNotification> = emptyList(),
    @SerializedName("unread_count") val unreadCount: Int = 0,
)
