package com.daltalix.nativeapp

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.daltalix.nativeapp.testing.AppTestSupport
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.nativeapp.ui.MainTab
import com.daltalix.nativeapp.ui.MainUiState
import com.daltalix.nativeapp.ui.MainViewModel
import com.daltalix.nativeapp.util.NotificationHelper
import com.daltalix.stubs.OrderLine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Notification taps and shared links as MainActivity receives them: at launch and while it runs (onNewIntent). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NotificationTargetTest {
    /**
     * An empty rule: ActivityScenario starts the activity, and the rule only finds nodes and
     * waits.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Set by each test from AppTestSupport.launchApp, and read by close() after every test.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun close() = scenario.close()

    @Test
    fun notificationTapsOpenTheChatOnMessagesOrDashboardAndTheOrderInInvoicesOrIncoming() {
        // The backend is emptied first, so the users, businesses and orders below are the only
        // data the app sees.
        val store = TestBackend.reset()
        val ann = store.addUser("ann@voorbeeld.sr", "geheim123", "Ann")
        val piet = store.addUser("piet@voorbeeld.sr", "geheim123", "Piet")
        val bakery = store.addBusiness(piet, "Bakkerij Piet")
        val hairdresser = store.addBusiness(ann, "Kapper Ann")
        // Piet is a customer of Ann's hairdresser and sells bread to Ann.
        val asCustomer = store.startConversation(piet, hairdresser).also { store.addMessage(it, ann, "Morgen om tien uur?") }
        val asSeller = store.startConversation(ann, bakery).also { store.addMessage(it, ann, "Is er nog brood?") }
        // Piet orders one "Knippen" at 150.0 from Ann's hairdresser, so in this order Piet is the
        // customer. single() requires exactly one order back.
        val bought = store.placeOrder(piet, listOf(OrderLine(store.addItem(hairdresser, "Knippen", 150.0), 1))).single()
        // Ann orders two "Brood" at 25.0 from Piet's bakery, so in this order Piet is the seller.
        val sold = store.placeOrder(ann, listOf(OrderLine(store.addItem(bakery, "Brood", 25.0), 2))).single()
        AppTestSupport.giveConsent()
        // Everything below is seen as Piet: a customer in one conversation and order, a seller in
        // the other.
        AppTestSupport.signIn("piet@voorbeeld.sr", "geheim123")

        // Posted before launch so that tap() can read its content intent and start the app with
        // it.
        NotificationHelper.showMessageNotification(app, "Kapper Ann", "Je hebt een nieuw bericht ontvangen.", asCustomer.uid, "customer")
        scenario = AppTestSupport.launchApp(tap("Kapper Ann"))
        // The message text on screen shows that the conversation's messages were loaded, not only
        // that the tab switched.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Morgen om tien uur?")).fetchSemanticsNodes().isNotEmpty() }
        until { activeTab == MainTab.Messages && selectedConversation?.conversationUid == asCustomer.uid }

        // A customer order with no business id should open the invoices target on the Account tab.
        NotificationHelper.showOrderNotification(app, "Bestelling bijgewerkt", "Je bestelling is bevestigd.", bought.uid, null, "customer")
        // From here on the app is already running, so each tap goes through onNewIntent rather
        // than a launch.
        deliver(tap("Bestelling bijgewerkt"))
        until { activeTab == MainTab.Account && accountNavigationTarget.orEmpty().startsWith("invoices_") }

        // A seller order carries the bakery's id, which should also switch the managed business to
        // the bakery.
        NotificationHelper.showOrderNotification(app, "Nieuwe bestelling", "Ann heeft besteld.", sold.uid, bakery.id.toString(), "seller")
        deliver(tap("Nieuwe bestelling"))
        until {
            activeTab == MainTab.Dashboard && dashboardNavigationTarget.orEmpty().startsWith("incoming_") &&
                activeManagedBusinessId == bakery.id.toString()
        }

        // The same kind of message notification as the first one, but with the "entrepreneur"
        // role, should open it on the Dashboard instead of Messages.
        NotificationHelper.showMessageNotification(app, "Ann", "Je hebt een nieuw bericht ontvangen.", asSeller.uid, "entrepreneur")
        deliver(tap("Ann"))
        until { activeTab == MainTab.Dashboard && selectedConversation?.conversationUid == asSeller.uid }
    }

    @Test
    fun eachItemLinkFormOpensTheItem() {
        val store = TestBackend.reset()
        val bakery = store.addBusiness(store.addUser("piet@voorbeeld.sr", "geheim123", "Piet"), "Bakkerij Piet")
        // Four link forms with %s replaced by the item id: two custom-scheme forms and two https
        // forms, the last of which passes the id as a query parameter.
        val forms = listOf("daltalix://item/%s", "daltalix://shop/item/%s", "https://daltalix.com/winkel/item/%s", "https://www.wroko.sr/item.php?id=%s")
        // Each form gets its own item, "Brood 0" to "Brood 3", so the selected item's title shows
        // which link was handled.
        val links = forms.mapIndexed { index, form ->
            store.addItem(bakery, "Brood $index", 25.0).let { it to Intent(Intent.ACTION_VIEW, Uri.parse(form.format(it.id))) }
        }
        AppTestSupport.giveConsent()
        // Index 0 is handled by this launch. The repeat of links[0] at index 4 is delivered like
        // the others.
        scenario = AppTestSupport.launchApp(links[0].second)
        // ActivityScenario knows its activity by the launch intent, so the first link comes again last.
        (links + links[0]).forEachIndexed { index, (item, link) ->
            // The manifest hands each form to MainActivity.
            assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
            // Links from index 1 on, including the repeated first link at index 4, reach the
            // running activity through onNewIntent.
            if (index > 0) deliver(link)
            until { activeTab == MainTab.Shop && selectedItem?.title == item.title }
        }
    }

    /**
     * tap() needs exactly one posted notification with a given title, so the titles within a test
     * are kept distinct. "Ann" and "Kapper Ann" differ as exact matches.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** The intent that tapping the posted notification with this title sends. */
    private fun tap(title: String): Intent =
        shadowOf(notifications().single { it.extras.getString("android.title") == title }.contentIntent).savedIntent

    /** A tap or link while the app runs: the system hands it to the singleTop activity. */
    private fun deliver(intent: Intent) =
        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent) }

    /**
     * condition runs with MainUiState as its receiver, so callers name fields such as activeTab
     * directly.
     */
    private fun until(condition: MainUiState.() -> Boolean) {
        lateinit var model: MainViewModel
        // Taken from the activity's own ViewModelStore, so this is the instance whose state the
        // screen shows.
        scenario.onActivity { model = ViewModelProvider(it)[MainViewModel::class.java] }
        // The main looper is idled on each poll so that queued coroutine work can update uiState.
        // waitUntil throws after ten seconds.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); model.uiState.value.condition() }
    }
}
