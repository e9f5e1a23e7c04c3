/*
 * Each test builds its data in property initializers, which JUnit runs again for every test
 * method: Jan owns Kapsalon Jan on the middel plan tier, and Ann is a customer with a phone
 * number. open() activates and verifies the plan unless paid is false, signs Jan in, launches
 * MainActivity and reaches the tool from the Dashboard's Overview. Store data is changed and
 * checked under the store lock, through beforeOpening and waitUntil. click takes the last of
 * several nodes with the same label.
 */
package com.daltalix.nativeapp.ui

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.daltalix.nativeapp.MainActivity
import com.daltalix.nativeapp.testing.AppTestSupport
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.stubs.Appointment
import com.daltalix.stubs.Business
import com.daltalix.stubs.Note
import com.daltalix.stubs.OrderLine
import java.time.LocalDate
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Professional tools through MainActivity's Dashboard against the stand-in backend, one test
 * per job. The stand-in leaves a Professional plan unpaid; a test activates it in the store.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ProfessionalToolsScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * A new test instance means a fresh reset store for every test.
     */
    private val store = TestBackend.reset()
    private val owner = store.addUser("jan@example.sr", "geheim123", "Jan")
    private val ann = store.addUser("ann@example.sr", "geheim123", "Ann Klant", phone = "8881234")
    private val business: Business = store.addBusiness(owner, "Kapsalon Jan", planTier = "middel")
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun close() {
        scenario?.close()
    }

    /**
     * Signs Jan in, with his Professional plan paid and verified unless [paid] is false, and opens
     * [tool] once the Overview shows it and [beforeOpening] has run.
     */
    private fun open(tool: String, paid: Boolean = true, beforeOpening: () -> Unit = {}) {
        // Setting both fields unlocks the tools. With paid = false the business stays as added,
        // which the lock test uses.
        if (paid) business.apply { subscriptionStatus = "active"; verificationStatus = "approved" }
        AppTestSupport.giveConsent()
        AppTestSupport.signIn(owner.email, "geheim123")
        scenario = AppTestSupport.launchApp()
        // The consent check reads its store off the main thread before the app shows.
        waitFor("Dashboard")
        rule.onNodeWithText("Dashboard").performClick()
        waitFor(tool)
        // beforeOpening runs after the Overview has shown the tool, so its store change lands
        // after the first load and before the tool's own request.
        synchronized(store) { beforeOpening() }
        rule.onNodeWithText(tool).performClick()
    }

    private fun order(title: String, service: Boolean = false) =
        store.placeOrder(ann, listOf(OrderLine(store.addItem(business, title, 150.0, itemType = if (service) "service" else "product"), 1))).single()

    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun waitGone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { synchronized(store) { condition() } }

    /**
     * Several nodes can share a label. Taking the last match avoids the exactly-one check of
     * onNode.
     */
    private fun click(text: String, substring: Boolean = false) = rule.onAllNodesWithText(text, substring).onLast().performClick()

    /** Scrolls the tool's list, the first scrollable on screen, to [text]. */
    private fun scrollTo(text: String) = rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))

    /**
     * Only text inside a dialog matches, so a label shared with the screen behind it is not
     * picked.
     */
    private fun inDialog(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    @Test
    fun withoutAnActiveProfessionalPlanEachToolShowsItsLockWhichLeadsToPlanManagement() {
        // With paid = false each tool opens its lock instead of its content.
        open("Klanten", paid = false)
        rule.onNodeWithText(ProfessionalFeatureLock.CustomerRegister.body).assertExists()
        // "Niet nu" closes the lock, so the next tool can be clicked.
        click("Niet nu")
        click("Notities")
        rule.onNodeWithText(ProfessionalFeatureLock.CustomerNotes.body).assertExists()
        click("Niet nu")
        click("Kalender")
        rule.onNodeWithText(ProfessionalFeatureLock.Calendar.body).assertExists()
        // "Kies Professional" must lead to plan management, recognised by its billing text.
        click("Kies Professional")
        waitFor("Bekijk pakketten en facturatie")
    }

    @Test
    fun theServersRefusalSaysTheToolBelongsToProfessional() {
        // The plan expires only after the Overview showed the tool, so the refusal comes back in
        // reply to the tool's own request.
        open("Klanten") { business.subscriptionStatus = "expired" }
        waitFor("Deze functie hoort bij Professional.")
    }

    @Test
    fun customersAreSearchedFilteredSortedPagedAndOpenWithHistoryNotesAndActions() {
        order("Knippen", service = true)
        (1..25).forEach { store.placeOrder(store.addUser("k$it@example.sr", "geheim123", "Klant %02d".format(it)), listOf(OrderLine(store.addItem(business, "Gel", 10.0), 1))) }
        val piet = store.addUser("piet@example.sr", "geheim123", "Piet")
        // Piet has a chat but no order and must still be listed as a customer.
        store.addMessage(store.startConversation(piet, business), piet, "Hallo")
        open("Klanten")
        waitFor("Piet")
        click("Inactief")
        // None of the seeded customers falls under Inactief.
        waitFor("Geen klanten")
        click("Alle")
        waitFor("Piet")
        click("Naam A-Z")
        waitFor("Ann Klant")
        scrollTo("Meer laden")
        click("Meer laden")
        waitGone("Meer laden")
        waitGone("Laden...")
        scrollTo("Piet")
        scrollTo("Zoek klant")
        rule.onNodeWithText("Zoek klant").performTextInput("ann")
        // The search ignores case: "ann" matches Ann Klant, while "Klant 01" has no "ann" and
        // goes.
        waitGone("Klant 01")
        waitFor("Ann Klant")
        click("Ann Klant")
        waitFor("Historie")
        click("Historie")
        waitFor("Knippen")
        click("Notitie")
        inDialog("Notitie").performTextInput("Wil kort")
        click("Opslaan")
        // The note must be the store's only one and be filed under Ann's uid.
        waitUntil { store.notes.singleOrNull()?.customerId == ann.uid }
        waitGone("Nieuwe notitie")
        click("Notities")
        waitFor("Wil kort")
        click("Bericht")
        // Bericht must switch the Dashboard to its Berichten tab, found as the selected tab inside
        // dashboard_tabs.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Berichten") and isSelected() and hasAnyAncestor(hasTestTag("dashboard_tabs"))).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun notesAreSearchedFilteredFollowedUpEditedDeletedAndCreated() {
        // LocalDate prints as yyyy-MM-dd, the format the follow-up and appointment dates are
        // compared in.
        val today = LocalDate.now().toString()
        // This note's follow-up is due today, so Opvolgen lists it; Bob's note has no follow-up
        // date and drops out of that filter.
        store.notes += Note(store.newId(), business.id, store.now()).apply { customerName = "Ann Klant"; text = "Offerte nabellen"; followUpAt = today }
        store.notes += Note(store.newId(), business.id, store.now()).apply { customerName = "Bob"; text = "Wil blauw"; priority = "high" }
        open("Notities")
        waitFor("Offerte nabellen")
        rule.onNodeWithText("Zoek notitie").performTextInput("blauw")
        waitGone("Offerte nabellen")
        // The search field is found by the text it now holds and cleared.
        rule.onNodeWithText("blauw").performTextClearance()
        click("Opvolgen")
        waitGone("Wil blauw")
        waitFor("Afronden")
        click("Afronden")
        // The first note, Ann's, must be marked done in the store.
        waitUntil { store.notes.first().followUpDone }
        // With its follow-up done, Opvolgen has nothing left to list.
        waitFor("Geen notities")
        click("Alle")
        waitFor("Wil blauw")
        click("Wil blauw")
        // The edit dialog's field shows the note's text, so it is found by "Wil blauw" to clear
        // and then by its label to type.
        inDialog("Wil blauw").performTextClearance()
        inDialog("Notitie").performTextInput("Wil groen")
        click("Opslaan")
        waitUntil { store.notes.last().text == "Wil groen" }
        waitGone("Notitie bewerken")
        waitFor("Wil groen")
        click("Wil groen")
        click("Verwijderen")
        // After the delete only Ann's note remains.
        waitUntil { store.notes.size == 1 }
        // The add button is found by its content description, not by text.
        rule.onNode(hasContentDescription("Nieuwe notitie")).performClick()
        inDialog("Notitie").performTextInput("Belt morgen")
        click("Opslaan")
        waitUntil { store.notes.any { it.text == "Belt morgen" } }
    }

    @Test
    fun theCalendarDayShowsAppointmentsAndBookingsMovesByDayCreatesAndChangesAppointments() {
        val today = LocalDate.now().toString()
        order("Knippen", service = true)
        // An appointment at 11:00 today for Ann, next to her Knippen booking.
        store.appointments += Appointment(store.newId(), business.id, store.now()).apply { title = "Intake"; date = today; startTime = "11:00"; customerId = ann.uid; customerName = "Ann Klant" }
        open("Kalender")
        waitFor("Intake", true)
        rule.onNodeWithText("Knippen", substring = true).assertExists()
        // Volgende moves one day on, where nothing is planned.
        rule.onNode(hasContentDescription("Volgende")).performClick()
        waitFor("Geen afspraken")
        rule.onNode(hasContentDescription("Vandaag")).performClick()
        waitFor("Intake", true)
        // More than one node carries "Nieuwe afspraak", so the first one is clicked.
        rule.onAllNodes(hasContentDescription("Nieuwe afspraak")).onFirst().performClick()
        rule.onNodeWithText("Titel").performTextInput("Controle")
        click("Opslaan")
        // The new appointment must be stored on the day shown, today.
        waitUntil { store.appointments.any { it.title == "Controle" && it.date == today } }
        waitGone("Nieuwe afspraak")
        waitFor("Controle", true)
        click("Intake", true)
        // Bevestigd must store the status "confirmed".
        click("Bevestigd")
        waitUntil { store.appointments.first().status == "confirmed" }
        waitFor("Intake", true)
        click("Intake", true)
        // Klant leads to the customer register, recognised by its search field.
        click("Klant")
        waitFor("Zoek klant")
    }

    @Test
    fun theToolsOpenEachOtherAndBackLeadsToTheOverview() {
        open("Notities")
        click("Kalender")
        waitFor("Geen afspraken")
        // "Terug naar overzicht" must return to the Overview, which shows Professional.
        click("Terug naar overzicht")
        waitFor("Professional")
        click("Klanten")
        waitFor("Zoek klant")
    }
}
