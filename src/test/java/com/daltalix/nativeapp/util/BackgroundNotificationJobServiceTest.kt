/*
 * Runs BackgroundNotificationJobService twice with a seller's session and checks the notifications
 * it posts. The test seeds a business with two buyers' conversations, one muted by the seller,
 * saves the seller's session through SessionStore, runs the job once to record the existing state,
 * then adds messages and an order and runs it again. runJob builds the service, starts it with
 * JobParameters built by reflection and polls until it finishes without asking for a reschedule;
 * the posted notifications are then read from the shadowed NotificationManager.
 */
package com.daltalix.nativeapp.util

import android.app.NotificationManager
import android.app.job.JobParameters
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.data.SessionStore
import com.daltalix.nativeapp.data.model.AuthUser
import com.daltalix.nativeapp.data.model.Session
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.stubs.OrderLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundNotificationJobServiceTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun newSellerOrderAndUnreadChatNotifyButAMutedChatStaysQuiet() {
        val store = TestBackend.reset()
        val seller = store.addUser("roos@bakkerij.sr", "geheim123", "Roos")
        val business = store.addBusiness(seller, "Bakkerij Roos")
        val bread = store.addItem(business, "Brood", 25.0)
        val ana = store.addUser("ana@voorbeeld.sr", "geheim123", "Ana")
        val ben = store.addUser("ben@voorbeeld.sr", "geheim123", "Ben")
        // The seller's id in mutedBy marks this conversation as muted for the seller.
        val mutedChat = store.startConversation(ana, business).also { it.mutedBy += seller.id }
        val openChat = store.startConversation(ben, business)
        // Saved before the first run so both runs act as the seller, with the store's token for
        // that user.
        SessionStore(context).save(Session(store.tokenFor(seller), AuthUser(id = seller.id.toString(), userUid = seller.uid, email = seller.email)))

        // The first run only stores what is already there.
        runJob()
        store.addMessage(mutedChat, ana, "Hallo?")
        store.addMessage(openChat, ben, "Is er nog brood?")
        // Two loaves on one line; single() expects the order to come back as exactly one order.
        val order = store.placeOrder(ana, listOf(OrderLine(bread, 2))).single()
        runJob()

        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        // Exactly two titles: the new order and the unmuted buyer's chat; the muted chat's message
        // posts nothing.
        assertEquals(setOf("Nieuwe bestelling", "Ben"), notifications.map { it.extras.getString("android.title") }.toSet())
        // The order notification's tap intent must carry the order's uid and the seller role.
        val orderTap = shadowOf(notifications.single { it.extras.getString("android.title") == "Nieuwe bestelling" }.contentIntent).savedIntent
        assertEquals(order.uid, orderTap.getStringExtra("daltalix.notification.ORDER_KEY"))
        assertEquals("seller", orderTap.getStringExtra("daltalix.notification.ROLE"))
    }

    /** Starts the job as the system does and waits for it to call jobFinished without asking for a retry. */
    private fun runJob() {
        val service = Robolectric.buildService(BackgroundNotificationJobService::class.java).create().get()
        // onStartJob returning true means the work goes on after the call, so the test then waits
        // for jobFinished.
        assertTrue(service.onStartJob(jobParameters()))
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for up to 10 s.
        while (!shadowOf(service).isJobFinished && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(shadowOf(service).isJobFinished)
        assertEquals(false, shadowOf(service).isRescheduleNeeded)
    }

    // JobParameters has no public constructor; the job only hands it back to jobFinished.
    private fun jobParameters(): JobParameters {
        // Takes the first declared constructor without a Parcel parameter.
        val constructor = JobParameters::class.java.declaredConstructors.first { it.parameterTypes.none { type -> type.name == "android.os.Parcel" } }
        // Each parameter gets a zero, false or null default, which is enough because the job only
        // passes the object back.
        val arguments = constructor.parameterTypes.map { type ->
            when (type) {
                Int::class.javaPrimitiveType -> 0
                Long::class.javaPrimitiveType -> 0L
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        return constructor.newInstance(*arguments.toTypedArray()) as JobParameters
    }
}
