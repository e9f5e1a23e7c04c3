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
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.daltalix.nativeapp.MainActivity
import com.daltalix.nativeapp.data.SessionStore
import com.daltalix.nativeapp.testing.AppTestSupport
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.stubs.OrderLine
import com.daltalix.stubs.StubStore
import com.daltalix.stubs.User
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Dashboard tab through MainActivity against the backend stand-in, one test per job. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DashboardScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var store: StubStore
    private lateinit var owner: User
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun setUp() {
        store = TestBackend.reset()
        AppTestSupport.giveConsent()
        owner = store.addUser("eigenaar@example.com", "geheim123", "Eigenaar")
    }

    // The compose rule sees every activity still alive, so each test closes its own.
    @After
    fun closeApp() {
        scenario?.close()
    }

    private fun launch(): ActivityScenario<MainActivity> = AppTestSupport.launchApp().also { scenario = it }

    private fun openDashboard(): ActivityScenario<MainActivity> {
        AppTestSupport.signIn(owner.email, "geheim123")
        return launch().also { rule.onNodeWithText("Dashboard").performClick() }
    }

    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { synchronized(store) { condition() } }


    private fun dashboardTab(label: String) {
        rule.onNode(hasText(label) and hasAnyAncestor(hasTestTag("dashboard_tabs"))).performClick()
    }

    /** Scrolls the front-most list (a dialog's, if one is open) to [text] and taps it. */
    private fun scrollAndClick(text: String) {
        rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(text))
        rule.onAllNodesWithText(text).onLast().performClick()
    }

    @Test
    fun signedOutTheDashboardSendsToAccount() {
        launch()
        rule.onNodeWithText("Dashboard").performClick()


        waitFor("Log eerst in om je ondernemersdashboard te openen.")
        rule.onNode(hasText("Account") and isSelected()).assertExists()
    }

    @Test
    fun pickingAndClearingTheManagedBusiness() {
        store.addBusiness(owner, "Bakkerij Zon")
        store.addBusiness(owner, "Kapsalon Maan")
        openDashboard()

        waitFor("Kies de onderneming die je wilt beheren")
        rule.onNodeWithText("Kapsalon Maan").performClick()
        waitFor("Andere onderneming")
        rule.onNodeWithText("Kapsalon Maan").assertExists()
        rule.onNodeWithText("Bakkerij Zon").assertDoesNotExist()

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
        rule.onNodeWithText("Diensten").performClick()
        rule.onNodeWithText("Roggebrood").assertDoesNotExist()
        rule.onNodeWithText("Taart bezorgen").assertExists()
        rule.onNodeWithText("Producten").performClick()
        rule.onNodeWithText("Roggebrood").assertExists()
        rule.onNodeWithText("Taart bezorgen").assertDoesNotExist()
    }
}
