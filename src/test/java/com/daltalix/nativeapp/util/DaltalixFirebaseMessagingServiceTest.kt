package com.daltalix.nativeapp.util

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DaltalixFirebaseMessagingServiceTest {
    @Test
    fun dataMessageWithAnOrderKeyShowsTheOrderNotification() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val service = Robolectric.buildService(DaltalixFirebaseMessagingService::class.java).create().get()

        service.onMessageReceived(
            RemoteMessage.Builder("daltalix@fcm.googleapis.com")
                .addData("title", "Nieuwe bestelling")
                .addData("body", "Ana heeft een bestelling geplaatst.")
                .addData("order_uid", "ord-9")
                .addData("business_id", "b-3")
                .addData("role", "seller")
                .build()
        )

        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Nieuwe bestelling", notification.extras.getString("android.title"))
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals("order", tap.getStringExtra("daltalix.notification.TARGET_TYPE"))
        assertEquals("ord-9", tap.getStringExtra("daltalix.notification.ORDER_KEY"))
        assertEquals("b-3", tap.getStringExtra("daltalix.notification.BUSINESS_ID"))
        assertEquals("seller", tap.getStringExtra("daltalix.notification.ROLE"))
    }
}
