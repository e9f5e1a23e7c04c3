/*
 * Carries an action, plus an optional notification id sent as notification_id.
 */
package com.daltalix.nativeapp.notifications

import com.google.gson.annotations.SerializedName

data class NotificationActionRequest(
    val action: String,
    @SerializedName("notification_id") val notificationId: String? = null,
)
