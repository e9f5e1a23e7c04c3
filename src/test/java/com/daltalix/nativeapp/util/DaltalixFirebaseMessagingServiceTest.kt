/*
 * Robolectric tests that call the push messaging service's callbacks directly rather than through
 * FCM delivery. The first passes a data-only RemoteMessage to onMessageReceived and reads back the
 * one notification posted and the intent its tap would send. The second saves a session, calls
 * onNewToken and polls the test backend until the token reaches that user.
 */
package com.daltalix.nativeapp.util

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.data.SessionStore
import com.daltalix.nativeapp.data.model.AuthUser
import com.daltalix.nativeapp.data.model.Session
import com.daltalix.nativeapp.testing.TestBackend
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

        // Only data keys are set, with no notification payload, so the title and tap extras
        // asserted below can only come from the service reading this data map.
        service.onMessageReceived(
            RemoteMessage.Builder("daltalix@fcm.googleapis.com")
                .addData("title", "Nieuwe bestelling")
                .addData("body", "Ana heeft een bestelling geplaatst.")
                .addData("order_uid", "ord-9")
                .addData("business_id", "b-3")
                .addData("role", "seller")
                .build()
        )

        // single() also fails if no notification or more than one was posted; "android.title" is
        // the value of Notification.EXTRA_TITLE.
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Nieuwe bestelling", notification.extras.getString("android.title"))
        // savedIntent is the intent the PendingIntent would fire; order_uid, business_id and role
        // are expected back under the app's own extra keys.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals("order", tap.getStringExtra("daltalix.notification.TARGET_TYPE"))
        assertEquals("ord-9", tap.getStringExtra("daltalix.notification.ORDER_KEY"))
        assertEquals("b-3", tap.getStringExtra("daltalix.notification.BUSINESS_ID"))
        assertEquals("seller", tap.getStringExtra("daltalix.notification.ROLE"))
    }

    @Test
    fun newTokenIsRegisteredForTheStoredSession() {
        val store = TestBackend.reset()
        val user = store.addUser("ana@voorbeeld.sr", "geheim123", "Ana")
        val context = ApplicationProvider.getApplicationContext<Context>()
        SessionStore(context).save(Session(store.tokenFor(user), AuthUser(id = user.id.toString(), userUid = user.uid, email = user.email)))

        Robolectric.buildService(DaltalixFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-1")

        val deadline = System.currentTimeMillis() + 10_000
        // Registration is expected to finish off the calling thread, so the loop polls every 20 ms
        // for at most 10 s; the check below then needs the entry the push-token route stored, with
        // this token and app version.
        while (user.pushTokens.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(user.pushTokens.any { it["token"] == "fcm-token-1" && it["app_version"] == "1.1.4" })
    }
}
