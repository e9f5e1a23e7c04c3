package com.daltalix.nativeapp

import android.app.Application
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.onboarding.consent.ConsentDocumentType
import com.daltalix.nativeapp.onboarding.consent.ConsentStorage
import com.daltalix.nativeapp.testing.AppTestSupport
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.nativeapp.ui.MainTab
import com.daltalix.nativeapp.ui.MainViewModel
import com.daltalix.nativeapp.updates.AppUpdatePreferencesStore
import com.daltalix.stubs.AppVersion
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app as MainActivity starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun aFirstLaunchShowsTheConsentFlowAndTheThreeRequiredConsentsUnlockTheApp() {
        val server = TestBackend.reset()
        AppTestSupport.clearConsent()
        AppTestSupport.launchApp().use { scenario ->
            waitFor("Welkom bij Wroko")
            rule.onNodeWithText("Verder").performClick()

            // A legal document opens over the step, and back returns to it.
            rule.onNodeWithText("Lees voorwaarden").performScrollTo().performClick()
            waitFor(ConsentDocumentType.TERMS.fallbackText)
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitFor("Akkoord om te starten")

            listOf(
                "Ik ga akkoord met de gebruiksvoorwaarden.",
                "Ik ga akkoord met het privacybeleid.",
                "Ik begrijp dat noodzakelijke gegevens nodig zijn voor login en beveiliging.",
            ).forEach { rule.onNodeWithText(it).performScrollTo().performClick() }
            rule.onNodeWithText("Akkoord en doorgaan").performScrollTo().performClick()
            waitFor("Start app")
            rule.onNodeWithText("Start app").performClick()
            waitFor(MainTab.Shop.title)
        }
        val stored = runBlocking { ConsentStorage(app).currentPreferences() }
        assertTrue(stored.isCurrent && !stored.pendingBackendSync)
        assertEquals("true", server.anonymousConsents.single()["accepted_cookie_policy"])
    }

    @Test
    fun aSecondLaunchOpensTheMainAppWhoseBottomBarAndBackSwitchTabs() {
        TestBackend.reset()
        AppTestSupport.giveConsent()
        AppTestSupport.launchApp().use { scenario ->
            waitFor(MainTab.Shop.title)
            tab(MainTab.Home).assertIsSelected()
            tab(MainTab.Shop).performClick().assertIsSelected()
            tab(MainTab.Home).assertIsNotSelected()

            // Signed out, the dashboard sends the user to Account with a notice in the snackbar;
            // dismissing it clears the notice in the view model.
            tab(MainTab.Dashboard).performClick()
            waitFor("Log eerst in om je ondernemersdashboard te openen.")
            tab(MainTab.Account).assertIsSelected()
            rule.onNodeWithContentDescription("Dismiss").performClick()
            rule.waitForIdle()
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            assertNull(ViewModelProvider(activity)[MainViewModel::class.java].uiState.value.message)

            activity.onBackPressedDispatcher.onBackPressed()
            rule.waitForIdle()
            tab(MainTab.Home).assertIsSelected()
            // On Home a first back shows the exit hint; only a second press while it shows closes
            // the app, and after two seconds the hint goes.
            val exitHint = "Druk nog een keer op terug om de app te sluiten"
            activity.onBackPressedDispatcher.onBackPressed()
            waitFor(exitHint)
            rule.mainClock.advanceTimeBy(2_000)
            rule.waitUntil(10_000) { rule.onAllNodes(hasText(exitHint)).fetchSemanticsNodes().isEmpty() }
            activity.onBackPressedDispatcher.onBackPressed()
            waitFor(exitHint)
            assertFalse(activity.isFinishing)
            activity.onBackPressedDispatcher.onBackPressed()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun pullingTheTabDownReloadsWhatTheBackendGained() {
        val server = TestBackend.reset()
        AppTestSupport.giveConsent()
        AppTestSupport.launchApp().use { scenario ->
            waitFor("Nog geen aanbod.")
            lateinit var viewModel: MainViewModel
            scenario.onActivity { viewModel = ViewModelProvider(it)[MainViewModel::class.java] }
            // The item comes after the launch's refresh, during which a pull does nothing.
            rule.waitUntil(10_000) { rule.waitForIdle(); !viewModel.uiState.value.isRefreshing }
            server.addItem(server.addBusiness(server.addUser("jan@example.sr", "geheim123"), "Bakker Jan"), "Pindakaas", 30.0)
            rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
            waitFor("Pindakaas")
        }
    }

    @Test
    fun theVersionAnswerShowsTheOptionalPromptAndARequiredUpdateTheForcedScreen() {
        val server = TestBackend.reset()
        AppTestSupport.giveConsent()
        val updates = AppUpdatePreferencesStore(app)
        runBlocking { updates.ignoreVersion(0); updates.markChecked(0L, 0) }
        server.appVersion = AppVersion(16, "1.2.0", 0, "https://updates.example/daltalix-16.apk", "ab".repeat(32))
        AppTestSupport.launchApp().use {
            waitFor("Later")
            rule.onNodeWithText("Versie 1.2.0 staat klaar.", substring = true).assertExists()
        }

        server.appVersion!!.minimumSupportedCode = 16
        AppTestSupport.launchApp().use {
            waitFor("App sluiten")
            rule.onNodeWithText("Later").assertDoesNotExist()
        }
    }

    private fun tab(tab: MainTab) = rule.onNode(hasText(tab.title) and isSelectable())

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
}
