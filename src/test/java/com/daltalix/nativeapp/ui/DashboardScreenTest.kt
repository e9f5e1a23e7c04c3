/*
 * Exercises the Dashboard tab of MainActivity under Robolectric: choosing the managed business,
 * offers, messages, incoming orders, the Overview's plan status and the new-business wizard. setUp
 * resets the store, gives consent and adds the owner before each test. Each test then seeds
 * businesses, items or orders, and openDashboard signs in, launches the app and taps the Dashboard
 * tab. Helpers fill the item form, answer the image picker and walk the wizard's first step.
 * Checks read both the UI and store objects, the store under its lock in waitUntil. scenario stays
 * null until a launch, so close() skips tests that never launched.
 */
package com.daltalix.nativeapp.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.daltalix.nativeapp.MainActivity
import com.daltalix.nativeapp.testing.AppTestSupport
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.stubs.OrderLine
import com.daltalix.stubs.StubStore
import com.daltalix.stubs.User
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Dashboard tab through MainActivity against the backend stand-in, one test per job. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DashboardScreenTest {
    /**
     * An empty rule hosts no content itself; it finds the Compose hierarchy of the activity that
     * the scenario launches.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var store: StubStore
    private lateinit var owner: User
    /**
     * Nullable so that close() can run safely after a test that failed before launching.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun setUp() {
        // Resetting before every test keeps data from one test from leaking into the next.
        store = TestBackend.reset()
        // Consent is given before any launch, including the signed-out test that never calls
        // openDashboard.
        AppTestSupport.giveConsent()
        owner = store.addUser("eigenaar@example.com", "geheim123", "Eigenaar")
    }

    @After
    fun close() {
        scenario?.close()
    }

    private fun openDashboard() {
        // Sign-in must happen before the launch, so the app starts with the owner's session.
        AppTestSupport.signIn(owner.email, "geheim123")
        scenario = AppTestSupport.launchApp()
        rule.onNodeWithText("Dashboard").performClick()
    }

    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Reads store fields under the store's lock; unlike the screen checks, this one does not idle
     * the looper itself.
     */
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { synchronized(store) { condition() } }


    private fun dashboardTab(label: String) {
        // Limits the match to nodes under the "dashboard_tabs" tag, so a tab label is not confused
        // with the same text elsewhere on the screen.
        rule.onNode(hasText(label) and hasAnyAncestor(hasTestTag("dashboard_tabs"))).performClick()
    }

    /** Scrolls the front-most list (a dialog's, if one is open) to [text] and taps it. */
    private fun scrollAndClick(text: String) {
        // performScrollToNode throws if the front-most container holds no matching node, which
        // fails the test early.
        rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(text))
        // When the text appears several times, the last node is tapped, which is the one in the
        // front-most layer.
        rule.onAllNodesWithText(text).onLast().performClick()
    }

    /** Answers the system picker that the item form opened with a small image file. */
    private fun pickImage() {
        rule.onNodeWithText("Afbeelding kiezen").performClick()
        scenario!!.onActivity { activity ->
            val file = File(activity.cacheDir, "brood.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            val shadow = shadowOf(activity)
            // Delivers the result of the picker intent that the tap started, with a file uri
            // standing in for the user's choice.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // The caller goes on only once the form confirms that the image was taken.
        waitFor("Afbeelding gekozen")
    }

    private fun addItemThroughTheForm(title: String) {
        rule.onNodeWithText("Item toevoegen").performClick()
        pickImage()
        rule.onNodeWithText("Titel").performTextInput(title)
        // The price is typed with a decimal comma; a store check elsewhere expects it parsed as
        // 12.5.
        rule.onNodeWithText("Prijs").performTextInput("12,50")
        rule.onNodeWithText("Opslaan").performClick()
    }

    /** A buyer with a phone, one purchase and one booking at [business]. */
    private fun seedOrders(business: com.daltalix.stubs.Business): Pair<com.daltalix.stubs.Order, com.daltalix.stubs.Order> {
        // The phone given here is the number the dialer test expects to see as "tel:8123456".
        val buyer = store.addUser("klant@example.com", "geheim123", "Klant Jansen", phone = "8123456")
        val bread = store.addItem(business, "Roggebrood", 25.0)
        // Marking the item as a service makes its order a booking; the bread, with the default
        // type, becomes a purchase.
        val cake = store.addItem(business, "Taart bezorgen", 60.0, itemType = "service")
        // single() requires each placement to create exactly one order; the pair holds the
        // purchase first and the booking second.
        return store.placeOrder(buyer, listOf(OrderLine(bread, 2))).single() to store.placeOrder(buyer, listOf(OrderLine(cake, 1))).single()
    }

    private fun openWizard() {
        rule.onNodeWithText("Onderneming toevoegen").performClick()
        // Each step waits for the next screen, because taps before recomposition would find no
        // node.
        waitFor("Start")
        rule.onNodeWithText("Start").performClick()
        waitFor("Bedrijfsnaam")
    }

    private fun fillBusinessInfo() {
        rule.onNodeWithText("Bedrijfsnaam").performTextInput("Bakkerij Zon")
        rule.onNodeWithText("Type").performTextInput("Bakkerij")
        rule.onNodeWithText("Beschrijving").performTextInput("Vers brood elke ochtend")
        rule.onNodeWithText("Telefoon").performTextInput("8123456")
        // District sits lower in the form, so the list is scrolled to it before typing.
        rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("District"))
        rule.onNodeWithText("District").performTextInput("Paramaribo")
        scrollAndClick("Verder")
    }

    @Test
    fun signedOutTheDashboardSendsToAccount() {
        // No sign-in here, so the app starts signed out.
        scenario = AppTestSupport.launchApp()
        rule.onNodeWithText("Dashboard").performClick()

        waitFor("Log eerst in om je ondernemersdashboard te openen.")
        // The redirect is shown by the Account tab becoming selected, alongside the prompt above.
        rule.onNode(hasText("Account") and isSelected()).assertExists()
    }

    @Test
    fun pickingAndClearingTheManagedBusiness() {
        store.addBusiness(owner, "Bakkerij Zon")
        store.addBusiness(owner, "Kapsalon Maan")
        openDashboard()

        // With two businesses the dashboard first asks which one to manage.
        waitFor("Kies de onderneming die je wilt beheren")
        rule.onNodeWithText("Kapsalon Maan").performClick()
        waitFor("Andere onderneming")
        rule.onNodeWithText("Kapsalon Maan").assertExists()
        // Once a business is chosen, only its name remains on screen.
        rule.onNodeWithText("Bakkerij Zon").assertDoesNotExist()

        // "Andere onderneming" clears the choice, and the picker with both businesses returns.
        rule.onNodeWithText("Andere onderneming").performClick()
        waitFor("Kies de onderneming die je wilt beheren")
        rule.onNodeWithText("Bakkerij Zon").assertExists()
    }

    @Test
    fun offersAreFilteredByKind() {
        val business = store.addBusiness(owner, "Bakkerij Zon")
        store.addItem(business, "Roggebrood", 25.0)
        store.addItem(business, "Taart bezorgen", 60.0, itemType = "service")
        openDashboard()

        dashboardTab("Aanbod")
        waitFor("Roggebrood")
        rule.onNodeWithText("Taart bezorgen").assertExists()
        // The chips filter on item type: "Diensten" keeps only the service, "Producten" only the
        // product.
        rule.onNodeWithText("Diensten").performClick()
        rule.onNodeWithText("Roggebrood").assertDoesNotExist()
        rule.onNodeWithText("Taart bezorgen").assertExists()
        rule.onNodeWithText("Producten").performClick()
        rule.onNodeWithText("Roggebrood").assertExists()
        rule.onNodeWithText("Taart bezorgen").assertDoesNotExist()
    }
    @Test
    fun theMessagesTabOpensACustomersConversation() {
        val customer = store.addUser("klant@example.com", "geheim123", "Klant Jansen")
        // The customer starts a conversation with the new business and sends one message into it.
        store.addMessage(store.startConversation(customer, store.addBusiness(owner, "Bakkerij Zon")), customer, "Hebben jullie brood?")
        openDashboard()
        dashboardTab("Berichten")

        waitFor("Klant Jansen")
        rule.onNodeWithText("Klant Jansen").performClick()

        waitFor("Typ een bericht")
        waitFor("Hebben jullie brood?")
        rule.onNodeWithContentDescription("Terug").performClick()
        waitFor("Klant Jansen")
        // After going back, the message field is gone, which shows the conversation view has
        // closed.
        rule.onNodeWithText("Typ een bericht").assertDoesNotExist()
    }

    @Test
    fun anAddedItemClosesTheFormAndJoinsTheOffers() {
        store.addBusiness(owner, "Bakkerij Zon")
        openDashboard()
        dashboardTab("Aanbod")
        waitFor("Nog geen aanbod.")

        addItemThroughTheForm("Krentenbol")

        // The item must carry the title, the price parsed from "12,50" as 12.5, and an image url
        // from the picked file.
        waitUntil { store.items.any { it.title == "Krentenbol" && it.price == 12.5 && it.imageUrl != null } }
        waitFor("Krentenbol")
        // The form's title disappearing shows the form closed after a successful save.
        rule.onNodeWithText("Nieuw item").assertDoesNotExist()
    }

    @Test
    fun anItemOverThePlanLimitIsRefused() {
        val business = store.addBusiness(owner, "Bakkerij Zon")
        // Three items already fill the limit of 3 that the refusal message names.
        listOf("Roggebrood", "Krentenbol", "Stokbrood").forEach { store.addItem(business, it, 10.0) }
        openDashboard()
        dashboardTab("Aanbod")
        waitFor("Stokbrood")

        addItemThroughTheForm("Croissant")

        // substring is needed because the refusal message continues past this text.
        waitFor("Starter ondersteunt maximaal 3 producten of diensten", substring = true)
        rule.onNodeWithText("Nieuw item").assertExists()
        // The count stays at 3, so the refused item never reached the store.
        assertEquals(3, store.items.size)
    }

    @Test
    fun editingAnItemSavesItsNewTitle() {
        val item = store.addItem(store.addBusiness(owner, "Bakkerij Zon"), "Roggebrood", 25.0)
        openDashboard()
        dashboardTab("Aanbod")
        waitFor("Roggebrood")

        // Only one item is listed, so only one edit icon exists.
        rule.onNodeWithContentDescription("Bewerken").performClick()
        rule.onNodeWithText("Titel").performTextReplacement("Volkorenbrood")
        rule.onNodeWithText("Opslaan").performClick()

        waitUntil { item.title == "Volkorenbrood" }
        // The open form's own field also holds the new title: first wait for the form to close.
        waitUntil { rule.onAllNodes(hasText("Item bewerken")).fetchSemanticsNodes().isEmpty() }
        waitFor("Volkorenbrood")
    }

    @Test
    fun deletingAnItemAsksForConfirmationFirst() {
        store.addItem(store.addBusiness(owner, "Bakkerij Zon"), "Roggebrood", 25.0)
        openDashboard()
        dashboardTab("Aanbod")
        waitFor("Roggebrood")

        rule.onNodeWithContentDescription("Verwijderen").performClick()
        // Cancelling sends nothing, so the store can be checked at once without waiting.
        rule.onNodeWithText("Annuleren").performClick()
        assertEquals(1, store.items.size)
        rule.onNodeWithContentDescription("Verwijderen").performClick()
        // onNodeWithText does not match content descriptions, so this finds the dialog's confirm
        // button, not the row's delete icon.
        rule.onNodeWithText("Verwijderen").performClick()

        waitUntil { store.items.isEmpty() }
        waitFor("Nog geen aanbod.")
    }

    @Test
    fun incomingOrdersAreFilteredAndTheirStatusChangesThroughTheChips() {
        val (purchase, booking) = seedOrders(store.addBusiness(owner, "Bakkerij Zon"))
        openDashboard()
        dashboardTab("Bestellingen")
        waitFor("Taart bezorgen")
        rule.onNodeWithText("Roggebrood").assertExists()

        rule.onNodeWithText("Boekingen").performClick()
        // "Boekingen" hides the purchase; its status chip "Ingepland" then sets the booking to
        // "booked".
        rule.onNodeWithText("Roggebrood").assertDoesNotExist()
        rule.onNodeWithText("Ingepland").performClick()
        waitUntil { booking.status == "booked" }

        rule.onNodeWithText("Aankopen").performClick()
        // "Aankopen" hides the booking, and "Bevestigd" moves the purchase to "confirmed", which
        // its row then shows.
        rule.onNodeWithText("Taart bezorgen").assertDoesNotExist()
        rule.onNodeWithText("Bevestigd").performClick()
        waitUntil { purchase.status == "confirmed" }
        waitFor("Status: Bevestigd")
    }

    @Test
    fun messagingTheBuyerStartsTheOrdersConversation() {
        val (purchase, _) = seedOrders(store.addBusiness(owner, "Bakkerij Zon"))
        openDashboard()
        dashboardTab("Bestellingen")
        waitFor("Roggebrood")
        rule.onNodeWithText("Aankopen").performClick()

        rule.onNodeWithText("Bericht aan klant").performClick()

        // The new conversation is of type "order" and is linked to the purchase through its uid.
        waitUntil { store.conversations.any { it.purchaseUid == purchase.uid && it.type == "order" } }
        waitFor("Typ een bericht")
        // The chat header shows the buyer's name.
        rule.onNodeWithText("Klant Jansen").assertExists()
    }

    @Test
    fun callingTheBuyerOpensTheDialer() {
        seedOrders(store.addBusiness(owner, "Bakkerij Zon"))
        openDashboard()
        dashboardTab("Bestellingen")
        waitFor("Roggebrood")
        rule.onNodeWithText("Aankopen").performClick()

        rule.onNodeWithText("Bellen").performClick()

        scenario!!.onActivity { activity ->
            val dial = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals("tel:8123456", dial.data.toString())
        }
    }

    @Test
    fun theOverviewShowsThePlanAndRefreshesItsStatus() {
        val business = store.addBusiness(owner, "Bakkerij Zon")
        openDashboard()
        waitFor("Starter actief")

        // The change is made under the store's lock; only the refresh button, not a relaunch, has
        // to pick it up.
        synchronized(store) { business.subscriptionStatus = "expired" }
        rule.onNodeWithText("Status vernieuwen").performClick()

        waitFor("Abonnement verlopen")
    }

    @Test
    fun planManagementSendsTheUpgradeRequest() {
        val business = store.addBusiness(owner, "Bakkerij Zon")
        openDashboard()
        rule.onNodeWithText("Pakket beheren").performClick()

        // performScrollTo brings the plan card into view before it is tapped.
        rule.onNodeWithText("Ga voor Professional").performScrollTo().performClick()
        rule.onNodeWithText("Aanvraag versturen").performClick()

        // The request sets both the tier and a pending subscription in the store.
        waitUntil { business.planTier == "middel" && business.subscriptionStatus == "pending" }
        // Goes back with the "‹" control, so the Overview can show the pending plan.
        scrollAndClick("‹")
        waitFor("Professional gekozen, betaling in behandeling")
    }

    @Test
    fun aPlanChosenBeforeTheBusinessShowsAsPending() {
        openDashboard()
        // The owner has no business yet, so the Overview offers a plan choice first.
        waitFor("Nog geen onderneming")

        rule.onNodeWithText("Kies Ondernemer").performScrollTo().performClick()

        waitFor("Pakket gekozen")
        // Once a plan is chosen, it can still be changed before any business exists.
        rule.onNodeWithText("Pakket wijzigen").assertExists()
    }

    @Test
    fun anEmptyRequiredFieldInTheWizardShowsItsMessage() {
        openDashboard()
        openWizard()

        // Tapping Verder with every field empty shows the message for the first required field.
        scrollAndClick("Verder")

        waitFor("Vul de naam van uw onderneming in.")
    }

    @Test
    fun theWizardCreatesTheFirstBusinessAndOpensItsDashboard() {
        openDashboard()
        openWizard()
        fillBusinessInfo()
        waitFor("Kies pakket")
        // Goes on without picking a plan; the dashboard afterwards reports Starter.
        scrollAndClick("Verder")
        scrollAndClick("Ik ga akkoord met de algemene voorwaarden.")
        scrollAndClick("Ik ga akkoord met het privacybeleid.")
        scrollAndClick("Onderneming aanmaken")

        waitFor("Onderneming aangemaakt")
        // single requires that the owner now has exactly one business.
        assertEquals("Bakkerij Zon", store.businesses.single { it.ownerId == owner.id }.name)
        rule.onNodeWithText("Naar dashboard").performClick()
        waitFor("Starter actief")
        rule.onNodeWithText("Bakkerij Zon").assertExists()
    }

    @Test
    fun aSecondBusinessWithAPaidPlanGoesFromTheWizardToItsOwnBilling() {
        // The existing free business makes the new one the owner's second.
        store.addBusiness(owner, "Kapsalon Maan")
        openDashboard()
        openWizard()
        fillBusinessInfo()
        // Choosing the paid plan makes the wizard end with "Naar betaling" instead of the
        // dashboard.
        scrollAndClick("Ondernemer")
        scrollAndClick("Verder")
        scrollAndClick("Ik ga akkoord met de algemene voorwaarden.")
        scrollAndClick("Ik ga akkoord met het privacybeleid.")
        scrollAndClick("Onderneming aanmaken")
        waitFor("Naar betaling")
        rule.onNodeWithText("Naar betaling").performClick()

        // The new business's open invoice, not the picker or the old free business's empty billing.
        waitFor("Kies hoe u de betaling wilt afhandelen.")
    }

    @Test
    fun upgradingTheExistingFreeBusinessFromTheWizardOpensPlanManagement() {
        store.addBusiness(owner, "Bakkerij Zon")
        openDashboard()
        openWizard()
        fillBusinessInfo()

        // With an existing free business, the plan step also offers to upgrade it, which leads to
        // subscription management.
        scrollAndClick("Upgrade bestaande onderneming")

        waitFor("Abonnementsbeheer")
        rule.onNodeWithText("Huidig pakket").assertExists()
    }
}
