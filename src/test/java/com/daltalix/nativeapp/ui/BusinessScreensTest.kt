/*
 * Drives MainActivity under Robolectric through the Compose test rule for the business screens
 * opened from the Dashboard's Overview: billing, the new-business wizard, payment reports, the
 * profile, deletion and freezing, and revenue. Each test seeds the StubStore and then calls
 * open(), which signs the owner in, launches the app and taps the Dashboard and an optional entry.
 * The test then steps through the screens with scrollTo, waitFor and pick, and checks both the
 * shown text and the store's objects. All waiting goes through waitUntil, which idles the main
 * looper and reads the store under its lock. Every test calls open(), which sets scenario before
 * the @After close uses it.
 */
package com.daltalix.nativeapp.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.daltalix.nativeapp.MainActivity
import com.daltalix.nativeapp.data.remote.BASE_URL_PROPERTY
import com.daltalix.nativeapp.testing.AppTestSupport
import com.daltalix.nativeapp.testing.FakeAndroidKeyStore
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.nativeapp.testing.TestFileProvider
import com.daltalix.nativeapp.updates.AppUpdateViewModel
import com.daltalix.nativeapp.updates.UpdateUiState
import com.daltalix.stubs.HandlingRequest
import com.daltalix.stubs.OrderLine
import com.daltalix.stubs.StubStore
import java.io.ByteArrayInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The business screens that the Dashboard's Overview opens (billing, business profile, deletion
 * and freeze, revenue) through MainActivity against the stand-in backend, one test per job.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BusinessScreensTest {
    /**
     * An empty rule hosts no content itself; it finds the Compose hierarchy of the activity that
     * open() launches through ActivityScenario.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * JUnit 4 builds a new instance for each test method, so every test starts from a freshly
     * reset store.
     */
    private val store: StubStore = TestBackend.reset()
    /**
     * open() signs in with this user's email and the same password, so both must stay in step.
     */
    private val owner = store.addUser("bas@example.sr", "geheim123", "Bas")
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun close() = scenario.close()

    @Test
    fun billingShowsTheStatusAndSendsTheHandlingRequest() {
        // The tests read openInvoice back from a business added with this tier, so the Billing
        // screen has an invoice to show.
        val business = store.addBusiness(owner, "Bakkerij Zon", planTier = "klein")
        open("Billing")
        // Waiting for the loaded status first keeps the taps below from landing on a screen that
        // is still loading.
        waitFor("Vervolgstap")
        scrollTo("Kasbetaling").performClick()
        scrollTo("Aanvraag bevestigen").performClick()
        // Polls the store rather than the screen, which proves that the chosen handling reached
        // the backend as "cash".
        waitUntil { business.openInvoice?.handling?.method == "cash" }
        waitFor("Aanvraagstatus")
    }

    @Test
    fun aNewBusinessWithAPaidPlanGoesFromTheWizardToBilling() {
        open("Onderneming toevoegen")
        scrollTo("Start").performClick()
        // Each field is reached through scrollTo because lower fields may sit outside the fixed
        // screen size set in @Config.
        listOf("Bedrijfsnaam" to "Bakkerij Zon", "Type" to "Bakkerij", "Beschrijving" to "Vers brood elke ochtend", "Telefoon" to "8123456", "District" to "Paramaribo")
            .forEach { (field, value) -> scrollTo(field).performTextInput(value) }
        scrollTo("Verder").performClick()
        // Picking "Ondernemer" instead of the default plan is what makes the wizard end on a
        // payment step.
        scrollTo("Ondernemer").performClick()
        scrollTo("Verder").performClick()
        scrollTo("Ik ga akkoord met de algemene voorwaarden.").performClick()
        scrollTo("Ik ga akkoord met het privacybeleid.").performClick()
        scrollTo("Onderneming aanmaken").performClick()
        scrollTo("Naar betaling").performClick()
        // Used as an assertion: scrollTo waits up to 15 s for the text and fails the test if it
        // never appears.
        scrollTo("Afhandeling kiezen")
    }

    @Test
    fun aPaymentReportWithItsProofIsKeptAsADraftThatCanBeDiscarded() {
        // Installed before open() launches the activity, so the app finds it from its first start.
        FakeAndroidKeyStore.install()
        val business = store.addBusiness(owner, "Bakkerij Zon", planTier = "klein").apply {
            // A bank-transfer handling that is awaiting payment makes the Billing screen show the
            // payment-report form with its reference field.
            openInvoice!!.handling = HandlingRequest(store.newId(), "hr-1", "bank_transfer", store.now()).apply { status = "awaiting_payment" }
        }
        open("Billing")
        scrollTo("Referentie / betaling-id").performTextInput("REF-1")
        // The notice appearing after typing shows that the draft was stored without any explicit
        // save.
        scrollTo("Concept automatisch opgeslagen")
        rule.onNodeWithText("Verwijderen").performClick()
        // The first tap asks for the discard; "Verwijder" confirms it in the dialog that follows.
        rule.onNodeWithText("Verwijder").performClick()
        // The discard must also clear the field, so no node may still show the old reference.
        waitUntil { rule.onAllNodes(hasText("REF-1")).fetchSemanticsNodes().isEmpty() }

        scrollTo("Referentie / betaling-id").performTextInput("REF-2")
        pick("Kies bestand", "bewijs.pdf")
        // substring is needed because the file name appears inside a longer line of text.
        waitFor("bewijs.pdf", substring = true)
        scrollTo("Betaling indienen").performClick()
        waitUntil { business.openInvoice?.report != null }
        // Only the second reference, and a proof flag of true, may reach the report; that shows
        // the discarded draft did not come back.
        assertEquals(listOf("REF-2", "true"), business.openInvoice!!.report!!.let { listOf(it.reference, "${it.hasProof}") })
    }

    @Test
    fun theProfileIsCheckedSavedGivenAPhotoAndPreviewed() {
        // The third positional argument is the business type, matching the "Type" field of the
        // wizard.
        val business = store.addBusiness(owner, "Bakkerij Zon", "Bakkerij")
        open("Bedrijfsprofiel")
        scrollTo("Bewerken").performClick()
        scrollTo("Website").performTextInput("zon")
        scrollTo("Opslaan").performClick()
        // A bare "zon" is refused on save with this message, before anything is sent.
        waitFor("Gebruik een geldige website.")
        // Replacement rather than input, which would append to the refused "zon".
        scrollTo("Website").performTextReplacement("https://zon.sr")
        pick("Foto kiezen", "zon.png")
        waitFor("Bedrijfsfoto opgeslagen.")
        // The photo is stored as soon as it is picked, while the website edit is still unsaved.
        assertEquals(true, business.photo != null)
        // System back with the unsaved edit raises a prompt; "Verder bewerken" keeps the form open
        // so the save below can still run.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Verder bewerken").performClick()
        scrollTo("Opslaan").performClick()
        waitUntil { business.website == "https://zon.sr" }
        scrollTo("Bekijk als klant").performClick()
        lateinit var preview: Intent
        // The started intent is recorded on the activity's shadow, so it is read inside
        // onActivity.
        scenario.onActivity { preview = shadowOf(it).nextStartedActivity }
        // Comparing a Pair of action and data reports both values in a single failure message.
        assertEquals(Intent.ACTION_VIEW to "${TestBackend.baseUrl}business.php?id=${business.id}", preview.action to preview.dataString)
    }

    @Test
    fun deletionNeedsTheTypedNameThenFreezesAndIsRestored() {
        val business = store.addBusiness(owner, "Bakkerij Zon", planTier = "klein")
        open("Bedrijfsprofiel")
        scrollTo("Verwijdering aanvragen").performClick()
        // A name that differs from the business's own is typed first, so the check below can show
        // that the button refuses it.
        scrollTo("Bedrijfsnaam").performTextInput("Bakkerij Maan")
        scrollTo("Ik begrijp dat de onderneming eerst 30 dagen wordt bevroren.")
        // onNode requires exactly one match, so the acknowledgement must be the only toggleable
        // node on the screen.
        rule.onNode(isToggleable()).performClick()
        scrollTo("Reden (optioneel)").performTextInput("Ik stop")
        // Adding hasClickAction picks the button rather than the screen's title with the same
        // words; a wrong name keeps it disabled even with the box ticked.
        rule.onNode(hasText("Verwijdering aanvragen") and hasClickAction()).assertIsNotEnabled()
        scrollTo("Bedrijfsnaam").performTextReplacement("Bakkerij Zon")
        rule.onNode(hasText("Verwijdering aanvragen") and hasClickAction()).performClick()
        // The store marks the business frozen once the request is accepted.
        waitUntil { business.frozen }
        // The Dashboard is refreshed once the notice is gone; then back to it from another tab.
        waitFor("Verwijdering aangevraagd.")
        waitUntil { rule.onAllNodes(hasText("Verwijdering aangevraagd.")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Account").performClick()
        rule.onNodeWithText("Dashboard").performClick()
        // The expected count is read from the store, so the test holds for whatever number of days
        // it computes.
        waitFor("${business.remainingDays} dagen resterend")

        scrollTo("Verwijdering annuleren").performClick()
        rule.onNodeWithText("Ja, annuleren").performClick()
        // Confirming the cancel must unfreeze the business in the store before the Overview and
        // its tabs come back.
        waitUntil { !business.frozen }
        waitFor("Overzicht")
        rule.onNodeWithTag("dashboard_tabs").assertExists()
    }

    @Test
    fun restoringWhileAnotherFreeBusinessIsActiveOpensPlanManagement() {
        // Both businesses have no tier given; the second one is frozen by its deletion request.
        store.addBusiness(owner, "Bakkerij Maan")
        store.addBusiness(owner, "Bakkerij Zon").deletionRequestedAt = store.now()
        open()
        // With two businesses, open() without an entry stops at the picker, where the frozen one
        // is tapped.
        scrollTo("Bakkerij Zon").performClick()
        scrollTo("Verwijdering annuleren").performClick()
        rule.onNodeWithText("Ja, annuleren").performClick()
        // Because another free business is already active, restoring ends on plan management
        // instead of the Overview.
        waitFor("Pakket beheren")
    }

    @Test
    fun revenueShowsTheOrdersPerPeriodAndCurrencyInBothViews() {
        val business = professional()
        val buyer = store.addUser("kim@example.sr", "geheim123")
        // Two loaves at 40.0 give 2 × 40.0 = 80.0, which is shown as "SRD 80.00" below.
        store.placeOrder(buyer, listOf(OrderLine(store.addItem(business, "Brood", 40.0), 2)))
        // The single USD item at 15.0 only counts in the USD view, as "USD 15.00".
        store.placeOrder(buyer, listOf(OrderLine(store.addItem(business, "Taart", 15.0, "USD"), 1)))
        open("Financien")
        waitFor("SRD 80.00")
        // The period "Alles", the view "Uitgebreid" and the currency USD are chosen in this order
        // before the USD overview is checked.
        scrollTo("Alles").performClick()
        scrollTo("Uitgebreid").performClick()
        scrollTo("USD").performClick()
        waitFor("Overzicht USD")
        // Brings the best-seller section into view; its USD line is then awaited.
        scrollTo("Best verkocht")
        waitFor("USD 15.00")
        // System back returns to the Dashboard's Overview, not Home.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("Pakket beheren")
    }

    @Test
    fun revenueWithoutOrdersRetriesAfterAnErrorAndShowsTheEmptyState() {
        professional()
        open()
        // The launch's update check must have its answer first, or its error screen covers the app.
        waitUntil { updateState().let { it != UpdateUiState.Idle && it != UpdateUiState.Checking } }
        // Set only after the update check has answered, so only the revenue request goes to this
        // address; the test then expects the retry button, so that request must fail.
        System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:1/")
        rule.onNodeWithText("Financien").performClick()
        waitFor("Opnieuw proberen")
        // Restored before the retry, so the second request reaches the test backend.
        System.setProperty(BASE_URL_PROPERTY, TestBackend.baseUrl)
        rule.onNodeWithText("Opnieuw proberen").performClick()
        // A Professional business with no orders gets the empty state rather than figures.
        waitFor("Nog geen financien")
    }

    @Test
    fun revenueInsightsAreLockedWithoutProfessionalAndOfferPlanManagement() {
        // Without Professional, the revenue screen shows the locked insights and a button to
        // choose the plan.
        store.addBusiness(owner, "Bakkerij Zon", planTier = "klein")
        open("Financien")
        waitFor("Verkoopinzichten")
        rule.onNodeWithText("Kies Professional").performClick()
        waitFor("Pakket beheren")
    }

    /** Professional, paid and verified: a test alone may set that, the stand-in never does. */
    private fun professional() = store.addBusiness(owner, "Bakkerij Zon", planTier = "middel").apply {
        // The tier makes the store create an open invoice, which is marked paid here; the `!!`
        // fails fast if it is absent.
        openInvoice!!.status = "paid"
        subscriptionStatus = "active"
        verificationStatus = "approved"
    }

    /** Signs the owner in, opens the Dashboard and, if given, one of the Overview's entries. */
    private fun open(entry: String? = null) {
        // Consent and sign-in are set before launch, so the app starts signed in and shows no
        // consent prompt.
        AppTestSupport.giveConsent()
        AppTestSupport.signIn(owner.email, "geheim123")
        scenario = AppTestSupport.launchApp()
        // The tab is awaited before it is tapped, since the first frames may not hold it yet.
        waitFor("Dashboard")
        rule.onNodeWithText("Dashboard").performClick()
        // The entry is awaited as well, because the Overview loads its entries after the tab
        // opens.
        entry?.let { waitFor(it); rule.onNodeWithText(it).performClick() }
    }

    private fun updateState(): UpdateUiState {
        lateinit var state: UpdateUiState
        // ViewModelProvider on the activity returns the instance already held in its store, which
        // is the one the app uses.
        scenario.onActivity { state = ViewModelProvider(it)[AppUpdateViewModel::class.java].uiState.value }
        return state
    }

    /** Answers the system picker that [button] opened with a small file named [name]. */
    private fun pick(button: String, name: String) {
        // Registers the provider under "test.files" so the content uri below resolves.
        Robolectric.setupContentProvider(TestFileProvider::class.java, "test.files")
        // The size in the uri and the three bytes registered below agree.
        val uri = Uri.parse("content://test.files/$name?size=3")
        scrollTo(button).performClick()
        scenario.onActivity { activity ->
            shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
            val shadow = shadowOf(activity)
            // Answers the picker intent that the app started, as if the user had chosen the file;
            // this must follow the click, or no started intent exists to read.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    /**
     * Waits for the node with [text] (a field by its label), scrolling the front-most list to it
     * where one holds it, and returns it.
     */
    private fun scrollTo(text: String) = hasText(text).let { matcher ->
        waitUntil {
            // Tries to scroll the last scrollable container, such as an open dialog's, to the
            // text; a failure is caught, and the check then falls back to whether the text already
            // exists.
            runCatching { rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(matcher) }.isSuccess ||
                rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
        }
        // When a label matches several nodes, such as a field's label and its text, the last one
        // is taken.
        rule.onAllNodes(matcher).onLast()
    }

    private fun waitFor(text: String, substring: Boolean = false) =
        waitUntil { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Runs the main looper between checks, where the view models take their network answers. */
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(15_000) {
        // Runs the tasks posted to the main looper, so answers the view models received are
        // applied before each check.
        shadowOf(Looper.getMainLooper()).idle()
        // Holds the store's monitor while the condition reads it, so the check does not interleave
        // with code that locks the same object.
        synchronized(store) { condition() }
    }
}
