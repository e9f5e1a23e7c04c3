/*
 * Drives MainActivity's shopping screens under Robolectric at a fixed 411×891 dp size. Each test
 * fills the StubStore from TestBackend.reset() with users, businesses and items, launches the app,
 * then clicks and types through Compose nodes found by their Dutch text or content description.
 * Results are checked in three places: the rendered nodes, MainViewModel's uiState read through
 * the state getter, and the store's own lists of orders, likes and conversations. setUp must run
 * before launch so the app starts against a fresh store, and launch must run before any state read
 * because it binds viewModel and scenario.
 */
package com.daltalix.nativeapp.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.swipeUp
import androidx.core.view.drawToBitmap
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.daltalix.nativeapp.MainActivity
import com.daltalix.nativeapp.testing.AppTestSupport
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.stubs.Business
import com.daltalix.stubs.StubStore
import com.daltalix.stubs.Upload
import com.daltalix.stubs.fail
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.time.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The shopping jobs through MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ShoppingTest {
    /**
     * The empty rule starts no activity itself: launch() supplies it through ActivityScenario, and
     * the rule only finds and drives its nodes.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Replaced in every setUp; tests add data to it before launch so the first load already sees
     * it, and read orders, likes and conversations from it afterwards.
     */
    private lateinit var store: StubStore
    /**
     * Taken from the activity's own ViewModelProvider, so it is the instance the screens use;
     * reading state before launch throws because the field is lateinit.
     */
    private lateinit var viewModel: MainViewModel
    /**
     * tearDown closes it without a check, so every test has to call launch.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * A getter, not a stored copy: each read returns the view model's latest uiState, so a check
     * made after a wait sees the state at that moment.
     */
    private val state get() = viewModel.uiState.value

    @Before
    fun setUp() {
        // Reset comes first so each test starts from an empty store, and the returned store is the
        // one the app then talks to.
        store = TestBackend.reset()
        AppTestSupport.giveConsent()
    }

    @After
    fun tearDown() = scenario.close()

    /**
     * With signedIn the user is added to the store and signed in before the activity starts, so
     * the app opens with a session; without it the app starts signed out, which the login-dialog
     * tests rely on.
     */
    private fun launch(signedIn: Boolean = false) {
        if (signedIn) {
            store.addUser("klant@example.com", "geheim123")
            AppTestSupport.signIn("klant@example.com", "geheim123")
        }
        scenario = AppTestSupport.launchApp()
        // onActivity runs on the main thread with the live activity; a provider keyed on it
        // returns the view model its screens already hold.
        scenario.onActivity { viewModel = ViewModelProvider(it)[MainViewModel::class.java] }
        // On a busy machine the first frame can come after the first click.
        waitFor("Winkel")
    }

    private fun bakery(name: String = "Bakkerij Zon", photo: String? = null): Business =
        store.addBusiness(store.addUser("${name.filter { it.isLetter() }}@example.com", "geheim123"), name, photo = photo)

    /**
     * Matches any node whose text contains the string, so "Bakkerij Zon" also finds "Bekijk
     * Bakkerij Zon"; that is why callers pick onFirst.
     */
    private fun nodes(text: String): SemanticsNodeInteractionCollection = rule.onAllNodesWithText(text, substring = true)

    /**
     * Passes once one matching node exists, shown or not, and fails after 15 000 ms.
     */
    private fun waitFor(text: String) = rule.waitUntil(15_000) { nodes(text).fetchSemanticsNodes().isNotEmpty() }

    // A state check alone lets nothing run: idling lets the app take in the backend's answers.
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(15_000) { rule.waitForIdle(); condition() }

    // The view model's debounce waits on the main looper's clock.
    private fun afterDebounce() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    @Test
    fun homeShowsBannersFeaturedEntrepreneursAndItems() {
        store.addItem(bakery(photo = "zon.png"), "Roti", 45.0)
        // The banner is a raw backend row marked active; clicking its title is expected to start
        // an activity whose data is exactly href_url.
        store.banners += mapOf("id" to "1", "position" to 1, "title" to "Zomeractie", "image_url" to "banner.png", "href_url" to "https://example.com/zomer", "is_active" to true)
        launch()
        waitFor("Roti")
        waitFor("Zomeractie")
        rule.onNodeWithText("Nieuw").assertExists()
        rule.onNodeWithText("Zomeractie").performClick()
        // nextStartedActivity takes the intent the banner click sent, so the URL is compared as
        // given in the row.
        assertEquals("https://example.com/zomer", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        rule.onNodeWithContentDescription("In mandje: Roti").performClick()
        // The cart is waited on rather than asserted at once; singleOrNull keeps the wait going
        // while the cart holds no line or several.
        waitFor { state.cartItems.singleOrNull()?.quantity == 1 }
        // Several nodes can contain "Roti"; the first opens the item detail, recognised by its Nu
        // bestellen button.
        nodes("Roti").onFirst().performClick()
        waitFor("Nu bestellen")
        rule.onNodeWithContentDescription("Sluiten").performClick()
        // After the detail is closed, the business name opens the business detail, and
        // selectedBusiness ties that screen to the view model.
        nodes("Bakkerij Zon").onFirst().performClick()
        waitFor("Bericht sturen")
        assertEquals("Bakkerij Zon", state.selectedBusiness?.name)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anItemPhotoThatFailedToLoadShowsOnTheRetry() {
        // An 8×8 solid red PNG, so any pixel drawn from it reads exactly Color.RED.
        val red = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        store.uploads["roti.png"] = Upload("roti.png", "image/png", red.toByteArray())
        store.addItem(bakery(), "Roti", 45.0).imageUrl = "uploads/roti.png"
        // The first request for the photo's path answers 503, so the red pixel can only appear
        // after a later load succeeds.
        TestBackend.onNext({ it.path == "uploads/roti.png" }) { fail(503, "Even niet bereikbaar") }
        launch()
        waitFor("Roti")
        // The retry waits a second on the main looper's clock.
        rule.waitUntil(15_000) {
            // Each poll moves the main looper 200 ms, so the one-second retry delay is passed
            // after about five polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            runCatching {
                // The unmerged tree finds the image's own node even if its card merges
                // descriptions; its window bounds give where to sample the drawing.
                val bounds = rule.onNode(hasContentDescription("Roti"), useUnmergedTree = true).fetchSemanticsNode().boundsInWindow
                lateinit var drawn: Bitmap
                // NATIVE graphics mode makes drawToBitmap produce real pixels; it is called inside
                // onActivity so the view is drawn on the main thread.
                scenario.onActivity { drawn = it.window.decorView.drawToBitmap() }
                // Only the centre pixel is tested; runCatching turns a missing node or a view not
                // yet drawn into false, so the wait keeps polling.
                drawn.getPixel(bounds.center.x.toInt(), bounds.center.y.toInt()) == Color.RED
            }.getOrDefault(false)
        }
    }

    @Test
    fun shopSearchesAsYouTypeAndFilters() {
        val business = bakery()
        store.addItem(business, "Roti", 45.0)
        // A service-type item: it must vanish under the search "rot" and be the only one left
        // under the Diensten filter.
        store.addItem(business, "Taart bakken", 300.0, itemType = "service")
        launch()
        rule.onNodeWithText("Winkel").performClick()
        waitFor("Taart bakken")
        waitFor("Bakkerij Zon")
        rule.onNodeWithText("Zoek in het aanbod").performTextInput("rot")
        // Typing alone sends nothing; the query goes out only after the main looper's clock passes
        // the debounce.
        afterDebounce()
        waitFor { nodes("Taart bakken").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Roti").assertExists()
        // Once text is typed the field is found by that text, "rot", and cleared through it.
        rule.onNodeWithText("rot").performTextClearance()
        rule.onNodeWithText("Diensten").performClick()
        // Both halves in one wait: with the query cleared and Diensten chosen, the goods item is
        // gone and the service item shows.
        waitFor { nodes("Roti").fetchSemanticsNodes().isEmpty() && nodes("Taart bakken").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun shopSearchWithoutResultSaysSo() {
        store.addItem(bakery(), "Roti", 45.0)
        launch()
        rule.onNodeWithText("Winkel").performClick()
        waitFor("Roti")
        rule.onNodeWithText("Zoek in het aanbod").performTextInput("fiets")
        afterDebounce()
        waitFor("Geen items gevonden.")
    }

    @Test
    fun shopPagesToTheEndAndKeepsItsWindow() {
        val business = bakery()
        // 45 items named "Artikel 0" to "Artikel 44".
        repeat(45) { store.addItem(business, "Artikel $it", 10.0) }
        launch()
        rule.onNodeWithText("Winkel").performClick()
        // The first page holds 20 items.
        waitFor { state.shopItems.size == 20 }
        // The shop list is the index-scrollable node that contains In mandje buttons, which picks
        // it out from any other index-scrollable container.
        val list = rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasContentDescription("In mandje", substring = true)))
        while (nodes("Je hebt alles gezien").fetchSemanticsNodes().isEmpty()) {
            val shown = state.shopItems.size
            // Scrolling one past the last shown index reaches the list's end, which asks for the
            // next page.
            list.performScrollToIndex(shown + 1)
            // Ends on any size change, a new page or a trim, or once nothing more can load, so the
            // loop never waits for a page that will not come.
            waitFor { state.shopItems.size != shown || !state.canLoadMoreShopItems }
        }
        // 20 + 10 + 10 + 5 items, less the 10 oldest once more than 40 were shown.
        assertEquals(35, state.shopItems.size)
    }

    @Test
    fun discoverLikesAndRestartsAtTheEnd() {
        store.addItem(bakery(), "Roti", 45.0)
        // Signed in so the like is sent to the store instead of opening the login dialog.
        launch(signedIn = true)
        rule.onNodeWithText("Ontdek").performClick()
        waitFor("Roti")
        rule.onNodeWithContentDescription("Vind ik leuk").performClick()
        // Checked in the store, so the like must have reached the backend, not just changed the
        // icon.
        waitFor { store.items.single().likedBy.size == 1 }
        // With one item, a swipe up moves past it to the end card.
        rule.onNode(hasScrollAction()).performTouchInput { swipeUp() }
        waitFor("Je hebt alles gezien.")
        rule.onNodeWithText("Opnieuw beginnen").performClick()
        // After the restart the end card is gone and the single item is loaded again.
        waitFor { nodes("Je hebt alles gezien.").fetchSemanticsNodes().isEmpty() && state.discoverItems.size == 1 }
        // The reloaded item keeps its like: its button now offers to unlike.
        rule.onNodeWithContentDescription("Niet meer leuk").assertExists()
    }

    @Test
    fun discoverSwipeRightOpensTheBusinessAndSignedOutLikeAsksToLogIn() {
        store.addItem(bakery(), "Roti", 45.0)
        launch()
        rule.onNodeWithText("Ontdek").performClick()
        waitFor("Roti")
        // A right swipe on the discover item opens its business.
        rule.onNode(hasScrollAction()).performTouchInput { swipeRight() }
        waitFor { state.selectedBusiness?.name == "Bakkerij Zon" }
        rule.onNodeWithContentDescription("Sluiten").performClick()
        rule.onNodeWithContentDescription("Vind ik leuk").performClick()
        // Checked right after the click with no wait: signed out, the like only opens the login
        // dialog, and the next line confirms nothing reached the store.
        assertTrue(state.showAuthDialog)
        assertTrue(store.items.single().likedBy.isEmpty())
    }

    @Test
    fun discoverLoadsMoreAndKeepsTheShownItemWhenTheWindowIsTrimmed() {
        val business = bakery()
        // 30 items; the first discover load shows 15 of them.
        repeat(30) { store.addItem(business, "Artikel $it", 10.0) }
        launch()
        rule.onNodeWithText("Ontdek").performClick()
        waitFor { state.discoverItems.size == 15 }
        // The first title changes only when trimming drops the oldest items, which ends the loop.
        val first = state.discoverItems.first().title
        var target = first
        // 15 + 5 + 5 + 5 items; past 25 the 5 oldest go and the index moves down with them.
        while (state.discoverItems.first().title == first) {
            val size = state.discoverItems.size
            // Scrolling to the second-last item asks for more. Traced: at 15 the target is index
            // 13 and 5 load (20); at 20 it is index 18 (25); at 25 it is index 23, 5 load to 30,
            // the 5 oldest are trimmed, and the target is now at 18.
            target = state.discoverItems[size - 2].title
            rule.onNode(hasScrollToIndexAction()).performScrollToIndex(size - 2)
            waitFor { state.discoverItems.size != size || state.discoverItems.first().title != first }
        }
        // After the trim the window settles at 25 items.
        waitFor { state.discoverItems.size == 25 }
        // discoverCurrentIndex must have moved down by the trimmed count, so it still points at
        // the item that was on screen.
        assertEquals(target, state.discoverItems[state.discoverCurrentIndex].title)
        rule.onNodeWithText(target).assertIsDisplayed()
    }

    @Test
    fun discoverImageZoomsWhileTwoFingersSpreadAndResetsWhenLifted() {
        store.addItem(bakery(), "Roti", 45.0).imageUrl = "roti.png"
        launch()
        rule.onNodeWithText("Ontdek").performClick()
        waitFor("Roti")
        val image = rule.onNodeWithContentDescription("Roti")
        // The image's left edge before the gesture, for comparison after zoom and after release.
        val left = image.fetchSemanticsNode().positionInRoot.x
        image.performTouchInput {
            // Two fingers 80 px apart spread to 240 px apart horizontally, with opposite vertical
            // shifts on the last step.
            down(0, center - Offset(40f, 0f))
            down(1, center + Offset(40f, 0f))
            moveTo(0, center - Offset(80f, 0f))
            moveTo(1, center + Offset(80f, 0f))
            moveTo(0, center - Offset(120f, 20f))
            moveTo(1, center + Offset(120f, -20f))
        }
        // A zoom around the centre moves the left edge outward; more than 100 px means the image
        // grew in place.
        assertTrue(image.fetchSemanticsNode().positionInRoot.x < left - 100f)
        image.performTouchInput { up(0); up(1) }
        // On release the image returns exactly to its starting position.
        assertEquals(left, image.fetchSemanticsNode().positionInRoot.x)
        // The pinch must not count as a tap or swipe that opens the business.
        assertEquals(null, state.selectedBusiness)
    }

    @Test
    fun itemDetailAddsLikesClosesAndMessagesTheSeller() {
        store.addItem(bakery(), "Roti", 45.0)
        launch(signedIn = true)
        waitFor("Roti")
        nodes("Roti").onFirst().performClick()
        waitFor("Nu bestellen")
        // Not waited for: the add must be in the state as soon as the click returns.
        rule.onNodeWithText("In mandje").performClick()
        assertEquals(1, state.cartItems.single().quantity)
        rule.onNodeWithContentDescription("Vind ik leuk").performClick()
        waitFor { store.items.single().likedBy.size == 1 }
        // The seller link is "Bekijk" plus the business name.
        rule.onNodeWithText("Bekijk Bakkerij Zon").performClick()
        waitFor { state.selectedBusiness?.name == "Bakkerij Zon" }
        rule.onNodeWithContentDescription("Sluiten").performClick()
        // One Sluiten click on the business detail leaves no item selected either.
        assertEquals(null, state.selectedItem)
        nodes("Roti").onFirst().performClick()
        rule.onNodeWithText("Bericht aan verkoper").performClick()
        waitFor { state.activeTab == MainTab.Messages }
        // Messaging from the item starts a conversation with that item's business.
        assertEquals(store.items.single().businessId, store.conversations.single().businessId)
    }

    @Test
    fun businessDetailShowsItsOwnItemsAndMessagesTheBusiness() {
        val business = bakery()
        store.addItem(business, "Bara", 5.0)
        store.addItem(bakery("Fietsen Noord"), "Fiets", 900.0)
        launch(signedIn = true)
        rule.onNodeWithText("Winkel").performClick()
        waitFor("Fietsen Noord")
        nodes("Bakkerij Zon").onFirst().performClick()
        // Matches nodes inside the business detail list, the index-scrollable container holding
        // Bericht sturen, so items on the shop tab behind it are ignored.
        val inDetail = hasAnyAncestor(hasScrollToIndexAction() and hasAnyDescendant(hasText("Bericht sturen")))
        waitFor { rule.onAllNodes(hasText("Bara") and inDetail).fetchSemanticsNodes().isNotEmpty() }
        // Exact text match, so "Fiets" does not match "Fietsen Noord"; the other business's item
        // must not be listed here.
        rule.onAllNodes(hasText("Fiets") and inDetail).assertCountEquals(0)
        rule.onNode(hasContentDescription("In mandje: Bara") and inDetail).performClick()
        assertEquals("Bara", state.cartItems.single().shopItem.title)
        rule.onNode(hasText("Bara") and inDetail).performClick()
        waitFor { state.selectedItem?.title == "Bara" }
        rule.onNodeWithContentDescription("Sluiten").performClick()
        nodes("Bakkerij Zon").onFirst().performClick()
        rule.onNodeWithText("Bericht sturen").performClick()
        waitFor { state.activeTab == MainTab.Messages }
        // The conversation belongs to this business, not the other one.
        assertEquals(business.id, store.conversations.single().businessId)
    }

    @Test
    fun cartChangesQuantitiesTotalsPerCurrencyAndChecksOut() {
        val business = bakery()
        store.addItem(business, "Roti", 45.0)
        // A second currency, so the total must be kept per currency.
        store.addItem(business, "Kaart", 5.0, currency = "USD")
        launch(signedIn = true)
        waitFor("Kaart")
        rule.onNodeWithContentDescription("In mandje: Roti").performClick()
        rule.onNodeWithContentDescription("In mandje: Kaart").performClick()
        rule.onNodeWithContentDescription("Mandje").performClick()
        // Roti goes to 2: 2 × 45 = SRD 90.00, next to 1 × USD 5.00 joined with "+".
        rule.onNodeWithContentDescription("Meer: Roti").performClick()
        rule.onNodeWithText("Totaal: SRD 90.00 + USD 5.00").assertExists()
        // Kaart drops from 1 to 0 and leaves the cart, so only the SRD total remains.
        rule.onNodeWithContentDescription("Minder: Kaart").performClick()
        rule.onNodeWithText("Totaal: SRD 90.00").assertExists()
        rule.onNodeWithText("Bestellen").performClick()
        waitFor("Bestelling geplaatst")
        // One order with one line: Kaart was removed and Roti has quantity 2.
        assertEquals(2, store.orders.single().lines.single().quantity)
        rule.onNodeWithText("Verder winkelen").performClick()
        // After a placed order, continuing returns to the shop tab with the cart emptied.
        assertEquals(MainTab.Shop, state.activeTab)
        assertTrue(state.cartItems.isEmpty())
    }

    @Test
    fun checkoutOfTwoBusinessesPlacesTwoOrders() {
        store.addItem(bakery(), "Roti", 45.0)
        store.addItem(bakery("Fietsen Noord"), "Fiets", 900.0)
        launch(signedIn = true)
        waitFor("Fietsen Noord")
        rule.onNodeWithContentDescription("In mandje: Roti").performClick()
        rule.onNodeWithContentDescription("In mandje: Fiets").performClick()
        rule.onNodeWithContentDescription("Mandje").performClick()
        rule.onNodeWithText("Bestellen").performClick()
        // Items from two businesses give one order each, and the screen says several sellers are
        // involved.
        waitFor("Meerdere ondernemers")
        assertEquals(2, store.orders.size)
        rule.onNodeWithText("Open bestellingen").performClick()
        // Opening the orders switches to the Account tab and clears the success result.
        waitFor { state.activeTab == MainTab.Account && state.checkoutSuccessResult == null }
    }

    @Test
    fun signedOutCheckoutAsksToLogIn() {
        store.addItem(bakery(), "Roti", 45.0)
        launch()
        waitFor("Roti")
        rule.onNodeWithContentDescription("In mandje: Roti").performClick()
        rule.onNodeWithContentDescription("Mandje").performClick()
        rule.onNodeWithText("Bestellen").performClick()
        // Asserted at once: signed out, checkout only opens the login dialog, and no order reaches
        // the store.
        assertTrue(state.showAuthDialog)
        assertTrue(store.orders.isEmpty())
    }

    @Test
    fun refusedCheckoutShowsTheReasonAndKeepsTheCart() {
        val business = bakery()
        store.addItem(business, "Roti", 45.0)
        launch(signedIn = true)
        waitFor("Roti")
        rule.onNodeWithContentDescription("In mandje: Roti").performClick()
        rule.onNodeWithContentDescription("Mandje").performClick()
        // Set after the cart is filled, just before ordering, so the refusal comes at checkout;
        // the cart must keep its line.
        business.deletionRequestedAt = Instant.now()
        rule.onNodeWithText("Bestellen").performClick()
        waitFor("neemt nu geen bestellingen aan")
        assertEquals(1, state.cartItems.single().quantity)
        assertTrue(store.orders.isEmpty())
    }

    @Test
    fun directOrderLeavesTheCartAndItsOrderCanBeMessaged() {
        store.addItem(bakery(), "Roti", 45.0)
        launch(signedIn = true)
        waitFor("Roti")
        nodes("Roti").onFirst().performClick()
        rule.onNodeWithText("In mandje").performClick()
        // Nu bestellen orders only this item and leaves the cart line added just before.
        rule.onNodeWithText("Nu bestellen").performClick()
        waitFor("Bestelling geplaatst")
        assertEquals(1, store.orders.single().lines.single().quantity)
        assertEquals(1, state.cartItems.size)
        rule.onNodeWithText("Bericht").performClick()
        // The Bericht button on the success screen starts a conversation tied to the new order's
        // uid.
        waitFor { store.conversations.singleOrNull()?.purchaseUid == store.orders.single().uid }
    }
}
