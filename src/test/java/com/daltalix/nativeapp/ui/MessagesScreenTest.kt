/*
 * Runs the real MainActivity under Robolectric at a fixed screen size and drives it through
 * Compose semantics. seed() builds a chat and gives consent. openMessages signs Ann in, launches
 * the app and opens the Messages tab, and openConversation then opens the Bakkerij Piet chat.
 * Server effects are checked on the StubStore, read under synchronized(store). waitFor, waitGone
 * and until poll for up to ten seconds, and two tests reach the MainViewModel through
 * ViewModelProvider to call startConversation directly.
 */
package com.daltalix.nativeapp.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.daltalix.nativeapp.MainActivity
import com.daltalix.nativeapp.testing.AppTestSupport
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.stubs.Conversation
import com.daltalix.stubs.OrderLine
import com.daltalix.stubs.StubStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The Messages tab and the conversation view through MainActivity against the stand-in backend:
 * Ann writes with Bakkerij Piet, whose owner has sent her two messages she has not read.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MessagesScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var store: StubStore
    private lateinit var conversation: Conversation
    /**
     * This stays null until a test launches the activity, so close() only acts on a launched one.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun seed() {
        store = TestBackend.reset()
        val ann = store.addUser("ann@voorbeeld.sr", "geheim123", "Ann Jansen")
        val piet = store.addUser("piet@voorbeeld.sr", "geheim123", "Piet")
        conversation = store.startConversation(ann, store.addBusiness(piet, "Bakkerij Piet"))
        store.addMessage(conversation, ann, "Hebben jullie brood?")
        store.addMessage(conversation, piet, "Ja, vers brood vandaag")
        store.addMessage(conversation, piet, "Kom gerust langs")
        // Consent is given in seed, before any launch, so every test starts past it.
        AppTestSupport.giveConsent()
    }

    // The activity goes with its test, so no view model of an earlier test keeps calling the backend.
    @After
    fun close() {
        scenario?.close()
    }

    private fun launch() = AppTestSupport.launchApp().also { scenario = it }

    /**
     * Compose is left to settle before each check of the condition.
     */
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }

    /**
     * substring lets a notice whose full text changes be matched by a fragment.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun waitGone(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun openMessages(): ActivityScenario<MainActivity> {
        // Sign-in comes before launch, so the session exists when the activity starts.
        AppTestSupport.signIn("ann@voorbeeld.sr", "geheim123")
        val scenario = launch()
        rule.onNodeWithText(MainTab.Messages.title).performClick()
        waitFor("Bakkerij Piet")
        return scenario
    }

    private fun openConversation(): ActivityScenario<MainActivity> = openMessages().also {
        rule.onNodeWithText("Bakkerij Piet").performClick()
        waitFor("Kom gerust langs")
    }

    private fun send(text: String) {
        // onNode needs exactly one editable field on screen, which here is the composer.
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription("Versturen").performClick()
    }

    private fun messageMenu(body: String, action: String) {
        // The message body is clicked first, and then the action is clicked by its label.
        rule.onNodeWithText(body).performClick()
        rule.onNodeWithText(action).performClick()
    }

    /**
     * Deleted messages are left out, and the list is copied under the store lock.
     */
    private fun bodies() = synchronized(store) { store.messages.filter { !it.deleted }.map { it.body } }

    @Test
    fun listShowsUnreadCountRefreshesAndOpensAConversation() {
        openMessages()
        // The 2 is the unread count of Piet's two messages.
        rule.onNodeWithText("2").assertExists()
        val sita = store.addUser("sita@voorbeeld.sr", "geheim123", "Sita")
        store.startConversation(store.userByEmail("ann@voorbeeld.sr")!!, store.addBusiness(sita, "Kapsalon Sita"))
        // Kapsalon Sita's chat is added after the list has loaded, so it appears only after
        // Vernieuwen.
        rule.onNodeWithContentDescription("Vernieuwen").performClick()
        waitFor("Kapsalon Sita")

        rule.onNodeWithText("Bakkerij Piet").performClick()
        waitFor("Kom gerust langs")
        rule.onNodeWithText("Hebben jullie brood?").assertExists()
        rule.onNodeWithContentDescription("Terug").performClick()
        waitFor("Kapsalon Sita")
        // Opening the chat has read Piet's two messages, so the badge is gone on return.
        rule.onNodeWithText("2").assertDoesNotExist()
    }

    @Test
    fun textIsSentAndAnEmptyMessageIsRefused() {
        openConversation()
        // Pressing Versturen with an empty composer and no attachment must be refused.
        rule.onNodeWithContentDescription("Versturen").performClick()
        waitFor("Typ eerst een bericht of voeg een bijlage toe")
        // The store still holds only the three seeded messages.
        assertEquals(3, bodies().size)

        // Sent while the notice still shows: the notice leaves the composer usable.
        send("Ik kom om tien uur")
        waitFor("Ik kom om tien uur")
        until { bodies().last() == "Ik kom om tien uur" }
    }

    @Test
    fun messageIsCopiedRepliedToAndDeleted() {
        openConversation()
        messageMenu("Kom gerust langs", "Kopiëren")
        // Kopiëren puts the body on the system clipboard as the first clip item.
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("Kom gerust langs", clip.getItemAt(0).text.toString())

        messageMenu("Kom gerust langs", "Beantwoorden")
        waitFor("Antwoord op: Kom gerust langs")
        send("Tot straks")
        // A reply is stored as "> ", the quoted body, a newline and the new text.
        until { bodies().last() == "> Kom gerust langs\nTot straks" }

        messageMenu("Hebben jullie brood?", "Wissen")
        // The bubble must leave the screen, and then the store must mark the message deleted.
        waitGone("Hebben jullie brood?")
        until { "Hebben jullie brood?" !in bodies() }
    }

    @Test
    fun pickedFileIsSentAsAttachment() {
        val scenario = openConversation()
        // The file lives in the app's cache dir, so a file URI to it can be read back.
        val file = File(app.cacheDir, "menukaart.txt").apply { writeText("Brood 25 SRD") }
        rule.onNodeWithContentDescription("Bijlage toevoegen").performClick()
        scenario.onActivity { activity ->
            val picker = shadowOf(activity).peekNextStartedActivityForResult()
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
            // The picker is answered with the file's URI, as a file chooser would.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        waitFor("Bijlage: menukaart.txt", substring = true)
        rule.onNodeWithContentDescription("Versturen").performClick()

        waitFor("menukaart.txt")
        // The last message must carry exactly one attachment, and the upload holds the file's
        // bytes.
        val sent = synchronized(store) { store.messages.last().attachments.single() }
        assertEquals("menukaart.txt", sent["file_name"])
        assertEquals("Brood 25 SRD", String(store.uploads.values.single().bytes))
    }

    @Test
    fun muteBlockAndDeleteWithTheBlockedAndMutedList() {
        openMessages()
        // The Opties menu belongs to the single chat row.
        rule.onNodeWithContentDescription("Opties").performClick()
        rule.onNodeWithText("Dempen").performClick()
        // Muting moves the chat into the Geblokkeerd en gedempt section and marks it Gedempt;
        // unmuting removes both.
        waitFor("Geblokkeerd en gedempt")
        rule.onNodeWithContentDescription("Gedempt").assertExists()
        rule.onNodeWithText("Dempen opheffen").performClick()
        waitGone("Geblokkeerd en gedempt")
        rule.onNodeWithContentDescription("Gedempt").assertDoesNotExist()

        rule.onNodeWithContentDescription("Opties").performClick()
        rule.onNodeWithText("Blokkeren").performClick()
        waitFor("Deblokkeren")
        rule.onNodeWithText("Geblokkeerd").assertExists()
        // blockedBy is checked in the store, so the block reached the server and not only the
        // screen.
        until { synchronized(store) { conversation.blockedBy.isNotEmpty() } }
        rule.onNodeWithText("Deblokkeren").performClick()
        waitGone("Geblokkeerd en gedempt")
        // After unblocking, the chat is back in the main list.
        waitFor("Bakkerij Piet")

        rule.onNodeWithContentDescription("Opties").performClick()
        rule.onNodeWithText("Gesprek wissen").performClick()
        waitGone("Bakkerij Piet")
        // The chat leaves the list, and the store records a deletedAt for it.
        until { synchronized(store) { conversation.deletedAt.isNotEmpty() } }
    }

    @Test
    fun conversationAboutAnOrderStartedOnHomeOpensInMessages() {
        // The seeded chat's business is the only one in the store.
        val bakery = store.businesses.single()
        val order = store.placeOrder(store.userByEmail("ann@voorbeeld.sr")!!, listOf(OrderLine(store.addItem(bakery, "Brood", 25.0), 1))).single()
        AppTestSupport.signIn("ann@voorbeeld.sr", "geheim123")
        val scenario = launch()
        val viewModel = viewModel(scenario)
        until { viewModel.uiState.value.user != null }
        // The app opens on Home, so the test can show that startConversation switches tabs.
        assertEquals(MainTab.Home, viewModel.uiState.value.activeTab)

        // The chat is started about the order, by the order's uid. The test then waits for the
        // composer's send button to appear.
        viewModel.startConversation(bakery.id.toString(), "order", null, order.uid)
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Versturen").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(MainTab.Messages, viewModel.uiState.value.activeTab)
        // The opened chat carries the order's uid as its related purchase.
        assertEquals(order.uid, viewModel.uiState.value.selectedConversation?.relatedPurchaseUid)
        rule.onNodeWithText("Bakkerij Piet").assertExists()
    }

    @Test
    fun startingAConversationSignedOutOpensTheLogin() {
        // There is no signIn here, so the view model has no user.
        val scenario = launch()
        viewModel(scenario).startConversation(conversation.businessId.toString(), "general", null, null)
        waitFor("Log eerst in om een bericht te sturen")
        assertTrue(viewModel(scenario).uiState.value.showAuthDialog)
        // No chat was created: the store holds only the seeded one.
        assertEquals(1, synchronized(store) { store.conversations.size })
    }

    @Test
    fun messageWrittenOfflineIsQueuedCountedAndSentOnline() {
        openConversation()
        setDeviceOnline(false)
        // substring is used because the offline banner also carries the pending count once a
        // message is queued.
        waitFor("Je bent offline", substring = true)
        send("Ik kom morgen")
        waitFor("Wacht op verzending")
        waitFor("Je bent offline. 1 bericht(en) wachten op verzending.")
        // Nothing reached the store while offline.
        assertEquals(3, bodies().size)

        setDeviceOnline(true)
        // The pending label goes once the queued message has been sent.
        waitGone("Wacht op verzending")
        until { bodies().last() == "Ik kom morgen" }
        waitFor("Ik kom morgen")
    }

    private fun viewModel(scenario: ActivityScenario<MainActivity>): MainViewModel {
        lateinit var viewModel: MainViewModel
        scenario.onActivity { viewModel = ViewModelProvider(it)[MainViewModel::class.java] }
        return viewModel
    }
}
