/*
 * Robolectric test of NotificationHelper's message notifications: two are posted for different
 * conversations, the tap intent of one must open MainActivity with its target extras, and
 * cancelling one conversation must leave the other showing.
 */
package com.daltalix.nativeapp.util

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Test
    fun messageNotificationOpensMainActivityWithItsTargetAndIsCancelledByItsConversation() {
        NotificationHelper.createNotificationChannel(context)
        NotificationHelper.showMessageNotification(context, "Bakkerij Roos", "Je hebt een nieuw bericht ontvangen.", "conv-1", "customer")
        NotificationHelper.showMessageNotification(context, "Kapper Jan", "Je hebt een nieuw bericht ontvangen.", "conv-2", "entrepreneur")

        // Both notifications have the same text, so the title picks one out; the role extra should
        // match the argument given for that conversation.
        val tap = shadowOf(manager.allNotifications.single { it.extras.getString("android.title") == "Bakkerij Roos" }.contentIntent).savedIntent
        assertEquals("com.daltalix.nativeapp.MainActivity", tap.component?.className)
        assertEquals("message", tap.getStringExtra("daltalix.notification.TARGET_TYPE"))
        assertEquals("conv-1", tap.getStringExtra("daltalix.notification.CONVERSATION_UID"))
        assertEquals("customer", tap.getStringExtra("daltalix.notification.ROLE"))

        // Only the conversation uid is passed, so the helper must identify the notification from
        // that alone; the list check proves conv-2 is left alone.
        NotificationHelper.cancelMessageNotification(context, "conv-1")
        assertEquals(listOf("Kapper Jan"), manager.allNotifications.map { it.extras.getString("android.title") })
    }
}
