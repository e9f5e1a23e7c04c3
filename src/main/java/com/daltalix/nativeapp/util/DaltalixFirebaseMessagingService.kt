/*
 * Turns incoming push events into app actions: a new token is passed on for registration, each
 * received message becomes an order or message notification, and dropped messages schedule a
 * retry. Each notification field is read from the data payload first, trying several alternative
 * key names in order. It then falls back to the notification block, then to a fixed default.
 */
package com.daltalix.nativeapp.util

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class DaltalixFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        PushTokenRegistrar.registerKnownToken(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Called before either show call so the channel is set up before any notification is
        // posted.
        NotificationHelper.createNotificationChannel(applicationContext)
        val data = message.data
        val title = data.firstValue("title", "notification_title")
            ?: message.notification?.title
            ?: "Daltalix"
        val body = data.firstValue("body", "message", "notification_body")
            ?: message.notification?.body
            ?: "Je hebt een nieuwe melding."
        val targetType = data.firstValue("target_type", "type", "daltalix.notification.TARGET_TYPE")
        val role = data.firstValue("role", "daltalix.notification.ROLE")
        // The order path is taken when the type is "order" or any order key is non-blank; e.g.
        // type "chat" with order_id "42" still goes here.
        if (targetType == "order" || data.anyValue("order_key", "order_uid", "order_id").isNotBlank()) {
            NotificationHelper.showOrderNotification(
                context = applicationContext,
                title = title,
                body = body,
                orderKey = data.firstValue("order_key", "order_uid", "order_id", "daltalix.notification.ORDER_KEY"),
                businessId = data.firstValue("business_id", "business_uid", "daltalix.notification.BUSINESS_ID"),
                role = role,
            )
        } else {
            // Otherwise a message notification; conversationUid is null when none of its keys
            // holds a non-blank value.
            NotificationHelper.showMessageNotification(
                context = applicationContext,
                title = title,
                body = body,
                conversationUid = data.firstValue("conversation_uid", "conversation_id", "daltalix.notification.CONVERSATION_UID"),
                role = role,
            )
        }
    }

    /**
     * Pending messages were dropped, so a background retry is scheduled instead of showing
     * anything here.
     */
    override fun onDeletedMessages() {
        BackgroundNotificationScheduler.scheduleRetry(applicationContext)
    }

    /**
     * Returns the first non-blank value in key order, skipping missing or blank entries; e.g.
     * {"title":" ","notification_title":"Hi"} gives "Hi", and no match gives null.
     */
    private fun Map<String, String>.firstValue(vararg keys: String): String? =
        keys.firstNotNullOfOrNull { key -> this[key]?.takeIf { it.isNotBlank() } }

    /**
     * Same lookup, but returns an empty string instead of null so callers can test isNotBlank
     * directly.
     */
    private fun Map<String, String>.anyValue(vararg keys: String): String =
        firstValue(*keys) ?: ""
}
