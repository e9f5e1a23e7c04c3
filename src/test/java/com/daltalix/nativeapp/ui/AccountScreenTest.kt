/*
 * Drives the app through MainActivity on a fixed-size screen. Each test first calls start, which
 * resets TestBackend, seeds a buyer and a seller, gives consent, signs the buyer in unless told
 * otherwise and launches the app on the Account tab. Checks read the screen, the backend store,
 * the stored session and the activity's MainViewModel. All waiting goes through waitUntil, which
 * idles the main looper on every poll; waitFor and assertGone build on it. The After hook closes
 * the scenario and lets one last consent write finish, so the next test's DataStore edits are not
 * blocked.
 */
package com.daltalix.nativeapp.ui

import android.app.Activity
import android.app.job.JobScheduler
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.core.view.drawToBitmap
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.daltalix.nativeapp.MainActivity
import com.daltalix.nativeapp.data.SessionStore
import com.daltalix.nativeapp.data.ThemePreferenceStore
import com.daltalix.nativeapp.testing.AppTestSupport
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.nativeapp.ui.theme.DaltalixThemes
import com.daltalix.stubs.AppVersion
import com.daltalix.stubs.OrderLine
import com.daltalix.stubs.StubStore
import com.daltalix.stubs.User
import com.daltalix.nativeapp.onboarding.consent.ConsentStorage
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The account jobs through MainActivity against the stand-in backend: the sign-in dialog, the
 * sign-up wizard, and each part of the Account tab.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountScreenTest {
    /**
     * An empty rule: the activity comes from AppTestSupport.launchApp, not from the rule itself.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Set by start, which every test calls before touching the store.
     */
    private lateinit var store: StubStore
    /**
     * Also set by start; close expects it to be set, so each test must call start.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * DataStore runs each edit in its caller's context, for the view models the main thread: a
     * consent write still under way when the test ends would block every later one. Closing cancels
     * the view models' work; one more write, waited for while the main looper runs, lets it finish.
     */
    @After
    fun close() {
        scenario.close()
        // The write runs on its own thread, which leaves this thread free to idle the main looper
        // until the write is done.
        val write = thread { runBlocking { ConsentStorage(app).markBackendSynced() } }
        while (write.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun theSignInDialogClosesShowsTheServersRefusalSwitchesToRegisteringAndSignsIn() {
        start(signedIn = false)
        rule.onNodeWithText("Inloggen").performClick()
        // Closing the dialog must remove its Log in button.
        rule.onNodeWithText("Sluiten").performClick()
        assertGone("Log in")
        rule.onNodeWithText("Inloggen").performClick()
        // Switching to registering and back checks both toggles inside the dialog.
        rule.onNodeWithText("Nog geen account? Registreren").performClick()
        rule.onNodeWithText("Ik heb al een account").performClick()
        rule.onNodeWithText("E-mailadres").performTextInput("ana@example.sr")
        // A wrong password comes first, so the server's refusal text must show.
        rule.onNodeWithText("Wachtwoord").performTextInput("verkeerd1")
        rule.onNodeWithText("Log in").performClick()
        waitFor("Onjuist e-mailadres of wachtwoord.")
        // The field is cleared so the correct password does not follow the wrong one.
        rule.onNodeWithText("Wachtwoord").performTextClearance()
        rule.onNodeWithText("Wachtwoord").performTextInput("geheim123")
        rule.onNodeWithText("Log in").performClick()
        // "Uitloggen" shows on Account only once the user is signed in.
        waitFor("Uitloggen")
        assertGone("Log in")
    }

    @Test
    fun aCustomerSignsUpThroughTheWizardAfterTheEmptyNameIsRefusedAndLandsOnHome() {
        start(signedIn = false)
        rule.onNodeWithText("Registreren").performClick()
        rule.onNodeWithText("Als klant").performClick()
        // Continuing with an empty name is refused with a message on the same step.
        rule.onNodeWithText("Verder").performScrollTo().performClick()
        rule.onNodeWithText("Vul uw volledige naam in.").assertExists()
        fillPersonalStep("bo@example.sr")
        finishWizard()
        // Waits both for the account in the store and for the Home tab to be selected.
        waitUntil { store.userByEmail("bo@example.sr") != null && selectedTab("Home") }
        assertEquals(MainTab.Home, viewModel().uiState.value.activeTab)
        assertEquals("bo@example.sr", viewModel().uiState.value.user?.email)
    }

    @Test
    fun aBusinessSignsUpThroughTheWizardAndLandsOnTheDashboard() {
        start(signedIn = false)
        rule.onNodeWithText("Registreren").performClick()
        rule.onNodeWithText("Als ondernemer").performClick()
        // The business signup fills the same personal step, then the business details.
        fillPersonalStep("cas@example.sr")
        rule.onNodeWithText("Bedrijfsnaam").performTextInput("Cas Bakkerij")
        rule.onNodeWithText("Categorie").performTextInput("Bakkerij")
        rule.onNodeWithText("Beschrijving").performTextInput("Vers brood elke dag")
        rule.onNodeWithText("Telefoon").performScrollTo().performTextInput("8881234")
        rule.onNodeWithText("Verder").performScrollTo().performClick()
        // Two more "Verder" clicks pass the following steps without input before the review.
        rule.onNodeWithText("Verder").performScrollTo().performClick()
        finishWizard()
        waitUntil { selectedTab("Dashboard") }
        val user = store.userByEmail("cas@example.sr")!!
        // Exactly one business is created for the new user, under the typed name.
        assertEquals("Cas Bakkerij", store.businessesOf(user).single().name)
        assertEquals(user.email, viewModel().uiState.value.user?.email)
    }

    @Test
    fun signingOutReturnsTheSignInButtonsAndStopsTheBackgroundCheck() {
        start()
        val jobs = app.getSystemService(JobScheduler::class.java)!!
        // A signed-in start has scheduled a background job; signing out must cancel all pending
        // jobs.
        assertTrue(jobs.allPendingJobs.isNotEmpty())
        rule.onNodeWithText("Uitloggen").performClick()
        waitUntil { selectedTab("Home") }
        // Signing out clears the stored session.
        assertEquals(null, SessionStore(app).load())
        assertTrue(jobs.allPendingJobs.isEmpty())
        rule.onNodeWithText("Account").performClick()
        rule.onNodeWithText("Inloggen").assertExists()
    }

    /**
     * Native graphics mode draws real pixels, so drawnColorAt can read the red of the uploaded
     * photo.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theProfileKeepsNameAndPhoneAndUploadsThePickedPhoto() {
        val user = start()
        rule.onNodeWithText("Profiel").performClick()
        rule.onNodeWithText("Naam").performTextClearance()
        rule.onNodeWithText("Naam").performTextInput("Ana de Klant")
        rule.onNodeWithText("Telefoonnummer").performTextInput("7654321")
        rule.onNodeWithText("Opslaan").performClick()
        waitFor("Profielgegevens bijgewerkt")
        // The new phone number reaches the stored session, not only the screen.
        assertEquals("7654321", SessionStore(app).load()?.user?.phone)

        // An 8×8 red PNG in the cache directory is the photo that gets picked.
        val photo = File(app.cacheDir, "foto.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        rule.onNodeWithText("Profielfoto kiezen").performClick()
        // Answers the activity-for-result that the picker started, returning RESULT_OK and the
        // file's uri as data.
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        // Both the backend user and the stored session must hold a photo.
        waitUntil { user.profilePhoto != null && SessionStore(app).load()?.user?.profilePhoto != null }
        // The header shows the picture, loaded back through the public image host.
        waitUntil { drawnColorAt("Profielfoto") == Color.RED }
    }

    @Test
    fun securityShowsTheEmailAndTheAnalyticsSwitchReachesTheServer() {
        val user = start()
        rule.onNodeWithText("Beveiliging").performClick()
        rule.onNodeWithText("Je logt in met").assertExists()
        // onNode needs exactly one match, so the analytics switch must be the only toggle shown.
        rule.onNode(isToggleable()).performClick()
        // The backend user's consent map records the value as the string "true".
        waitUntil { user.consent?.get("optional_analytics_consent") == "true" }
        rule.onNode(isToggleable()).assertIsOn()
    }

    @Test
    fun openInvoicesShowsTheOpenOrderWhoseDetailMessagesTheBusiness() {
        val user = start()
        // Quantity 2 at 12.5 gives the 25.00 total checked in the detail.
        val order = order(user, "Brood", 12.5, quantity = 2)
        // The invoices view is opened through the view model directly.
        viewModel().openAccountInvoices()
        waitFor("Tik om factuur te bekijken")
        rule.onNodeWithText("Tik om factuur te bekijken").performClick()
        rule.onNodeWithText("Status: In behandeling").assertExists()
        rule.onNodeWithText("2 × Brood · SRD 25.00").assertExists()
        inDialog("Totaal: SRD 25.00").assertExists()
        rule.onNodeWithText("Bericht aan onderneming").performClick()
        waitUntil { selectedTab("Berichten") }
        // The conversation that is started carries the order's uid as its purchase uid.
        assertEquals(order.uid, store.conversations.single().purchaseUid)
        // The request was handled once: back on Account, the overview shows, not the invoices again.
        rule.onNodeWithText("Account").performClick()
        waitFor("Uitloggen")
        assertGone("Tik om factuur te bekijken")
    }

    @Test
    fun receiptsListCompletedOrdersAndRefreshFetchesNewOnes() {
        // The seed hook makes a completed order before launch; a paid one is added after the
        // receipts show.
        val user = start { buyer, _ -> order(buyer, "Brood", 10.0).status = "completed" }
        rule.onNodeWithText("Bonnen").performClick()
        waitFor("Tik om bon te bekijken")
        order(user, "Koek", 4.0).status = "paid"
        rule.onNodeWithText("Vernieuwen").performClick()
        // Refreshing must fetch the order added after the first load.
        waitUntil { viewModel().uiState.value.orders.size == 2 }
        // Scrolls first, since the new receipt may be off screen.
        scrollTo("1 × Koek · Bakker Jan")
        rule.onNodeWithText("1 × Koek · Bakker Jan").performClick()
        // The paid order's detail dialog shows its status.
        inDialog("Betaald").assertExists()
    }

    @Test
    fun aReportIsSentAndConfirmed() {
        start(signedIn = false)
        scrollTo("Je bericht")
        rule.onNodeWithText("Probleem melden").performClick()
        rule.onNodeWithText("Je naam").performTextInput("Ana")
        rule.onNodeWithText("Je bericht").performTextInput("De app loopt vast.")
        scrollTo("Versturen")
        rule.onNodeWithText("Versturen").performClick()
        waitFor("Bedankt voor je melding")
        rule.onNodeWithText("Sluiten").performClick()
        assertGone("Bedankt voor je melding")
        // The stored type value includes the quotes.
        assertEquals("\"report\"", store.supportMessages.single()["type"])
    }

    @Test
    fun choosingAThemeRethemesTheApp() {
        start(signedIn = false)
        scrollTo("Ocean / Fresh")
        rule.onNodeWithText("Ocean / Fresh").performClick()
        waitFor("Thema gewijzigd naar Ocean / Fresh")
        // Both the view model and the preference store hold the new slug.
        assertEquals("ocean-fresh", viewModel().uiState.value.themeSlug)
        assertEquals("ocean-fresh", ThemePreferenceStore(app).loadThemeSlug(""))

        // Under a dark theme a text without a colour of its own takes the theme's, not black.
        scrollTo("Modern Dark")
        rule.onNodeWithText("Modern Dark").performClick()
        waitFor("Thema gewijzigd naar Modern Dark")
        scrollTo("Thema")
        val layouts = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult action fills the list with the node's text layout, whose style
        // colour is the colour the text is drawn in.
        rule.onNodeWithText("Thema").fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        // Compared against the dark theme's textPrimary.
        assertEquals(DaltalixThemes.bySlug("modern-dark").textPrimary, layouts.single().layoutInput.style.color)
    }

    @Test
    fun aLikedItemOpensFromTheGalleryAndIsUnliked() {
        // Seed: a business of the seller with one item that the buyer has liked.
        val user = start { buyer, seller ->
            store.addItem(store.addBusiness(seller, "Bakker Jan"), "Pindakaas", 30.0).likedBy += buyer.id
        }
        waitFor("Pindakaas")
        rule.onNodeWithText("Pindakaas").performClick()
        waitUntil { viewModel().uiState.value.selectedItem?.title == "Pindakaas" }
        // Closes the item detail so the gallery shows again.
        viewModel().selectItem(null)
        rule.onNode(hasContentDescription("Niet meer leuk vinden")).performClick()
        // The empty-state text shows once the only liked item is unliked.
        waitFor("Items die je leuk vindt, verschijnen hier.")
        // The backend drops the buyer from the item's likedBy.
        waitUntil { user.id !in store.items.single().likedBy }
    }

    @Test
    fun theAppVersionIsShownCheckedAndUpdated() {
        start(signedIn = false)
        scrollTo("Controleren op updates")
        waitFor("Je gebruikt de nieuwste versie.")
        // The backend now offers a newer version, code 16, with release notes.
        store.appVersion = AppVersion(16, "1.2.0", 0, "https://updates.example/daltalix-16.apk", "ab".repeat(32), releaseNotes = listOf("Snellere winkel"))
        rule.onNodeWithText("Controleren op updates").performClick()
        // The forced check also offers the update over the app; "Later" leaves it to Account.
        waitFor("Nu bijwerken")
        // "Later" closes the prompt; the newer version then shows on Account.
        rule.onNodeWithText("Later").performClick()
        waitUntil { rule.onAllNodes(hasText("Nu bijwerken")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Nieuwste versie: 1.2.0 (16)").assertExists()
        // "Bijwerken" on Account starts the download.
        rule.onNodeWithText("Bijwerken").performClick()
        waitFor("Update downloaden")
    }

    /** Seeds Ana (and a seller), sets consent and, unless told otherwise, her session; opens Account. */
    private fun start(signedIn: Boolean = true, seed: (buyer: User, seller: User) -> Unit = { _, _ -> }): User {
        // Reset comes first, so the store, token and base URL are fresh for this test.
        store = TestBackend.reset()
        val user = store.addUser("ana@example.sr", "geheim123", "Ana Klant")
        // The seed runs after both users exist and before launch, so the app sees the seeded data
        // from the start.
        seed(user, store.addUser("jan@example.sr", "geheim123", "Jan"))
        // Consent is stored before launch, so the app opens unlocked.
        AppTestSupport.giveConsent()
        if (signedIn) AppTestSupport.signIn("ana@example.sr", "geheim123")
        scenario = AppTestSupport.launchApp()
        // The consent check reads its store off the main thread before the app shows.
        waitFor("Account")
        rule.onNodeWithText("Account").performClick()
        // When signed in, waits for the account overview before returning.
        if (signedIn) waitFor("Uitloggen")
        return user
    }

    private fun order(buyer: User, title: String, price: Double, quantity: Int = 1): com.daltalix.stubs.Order {
        val seller = store.userByEmail("jan@example.sr")!!
        // Reuses the seller's first business or creates one; each call adds a new item.
        val business = store.businessesOf(seller).firstOrNull() ?: store.addBusiness(seller, "Bakker Jan")
        // One line from one seller is expected to place exactly one order.
        return store.placeOrder(buyer, listOf(OrderLine(store.addItem(business, title, price), quantity))).single()
    }

    private fun fillPersonalStep(email: String) {
        rule.onNodeWithText("Volledige naam").performTextInput("Bo Klant")
        rule.onNodeWithText("E-mailadres").performTextInput(email)
        rule.onNodeWithText("Telefoonnummer").performTextInput("8881234")
        // The lower fields need scrolling on the fixed screen size.
        rule.onNodeWithText("Wachtwoord").performScrollTo().performTextInput("geheim123")
        rule.onNodeWithText("Wachtwoord bevestigen").performScrollTo().performTextInput("geheim123")
        rule.onNodeWithText("Verder").performScrollTo().performClick()
    }

    /** Review: accept both documents, create the account, then use it from the finish step. */
    private fun finishWizard() {
        // Both documents must be accepted before the account can be created.
        rule.onNodeWithText("Ik accepteer de algemene voorwaarden.").performScrollTo().performClick()
        rule.onNodeWithText("Ik accepteer het privacybeleid.").performScrollTo().performClick()
        // The click-action matcher narrows the match to the button, since onNode needs exactly one
        // node.
        rule.onNode(hasText("Account aanmaken") and hasClickAction()).performScrollTo().performClick()
        waitFor("Account nu gebruiken")
        rule.onNodeWithText("Account nu gebruiken").performClick()
    }

    private fun viewModel(): MainViewModel {
        lateinit var model: MainViewModel
        // onActivity runs the block on the main thread before it returns, so model is set when it
        // is read.
        scenario.onActivity { model = ViewModelProvider(it)[MainViewModel::class.java] }
        return model
    }

    /**
     * Limits the match to nodes inside a dialog, where the same text may also show on the screen
     * behind it.
     */
    private fun inDialog(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    /**
     * A tab counts as selected when a node with its title has the selected state.
     */
    private fun selectedTab(title: String) =
        rule.onAllNodes(hasText(title) and isSelected()).fetchSemanticsNodes().isNotEmpty()

    private fun scrollTo(text: String) {
        // Scrolls the single scrollable container until a node with the text is in view.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
    }

    /** The colour drawn at the middle of the node described as [description], if it shows. */
    private fun drawnColorAt(description: String): Int? = runCatching {
        // Window coordinates match the decor view's bitmap, so the centre can be read straight
        // from it.
        val bounds = rule.onNode(hasContentDescription(description)).fetchSemanticsNode().boundsInWindow
        lateinit var drawn: Bitmap
        scenario.onActivity { drawn = it.window.decorView.drawToBitmap() }
        // Any failure, such as a missing node, yields null, so waitUntil keeps polling.
        drawn.getPixel(bounds.center.x.toInt(), bounds.center.y.toInt())
    }.getOrNull()

    /**
     * Waits until at least one node holds the text.
     */
    private fun waitFor(text: String) = waitUntil { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun assertGone(text: String) {
        // waitForIdle lets the UI settle before asserting that no node holds the text.
        rule.waitForIdle()
        assertTrue(rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty())
    }

    /** Runs the main looper between checks, where the view models take their network answers. */
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(15_000) {
        // Idling on every poll lets answers posted to the main looper be applied between checks,
        // for up to 15 seconds.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }
}

