package com.daltalix.nativeapp

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.view.drawToBitmap
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.daltalix.nativeapp.data.remote.BASE_URL_PROPERTY
import com.daltalix.nativeapp.testing.AppTestSupport
import com.daltalix.nativeapp.ui.MainTab
import com.daltalix.nativeapp.ui.MainViewModel
import com.daltalix.stubs.StubBackend
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the backend stand-in with `stubs/seed.json`, launches
 * MainActivity under Robolectric against it and, on a first run (the consent flow) and once the
 * consent is given (the main app), prints the text the screen shows and writes a PNG of it to
 * `target/start/`. Its name keeps it out of the normal test run; `-Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        // The seed path is relative to the working directory, so the run must start from the
        // project root.
        val backend = StubBackend().start().seed(File("stubs/seed.json"))
        // Set before launch so that the app's client talks to this seeded backend rather than
        // TestBackend's.
        System.setProperty(BASE_URL_PROPERTY, backend.baseUrl)
        println("Backend stand-in at ${backend.baseUrl} with stubs/seed.json")
        // Without this, a consent stored by an earlier run in this JVM would skip the consent
        // flow.
        AppTestSupport.clearConsent()
        // use closes the scenario even when a wait inside times out.
        AppTestSupport.launchApp().use { scenario ->
            waitFor("Verder")
            show("1-consent", scenario)
            rule.onNodeWithText("Verder").performClick()
            // Each item is scrolled into view before the click, because at 891dp the later
            // checkboxes and the button may lie below the fold. All three checkboxes are ticked
            // before "Akkoord en doorgaan" is clicked.
            listOf(
                "Ik ga akkoord met de gebruiksvoorwaarden.",
                "Ik ga akkoord met het privacybeleid.",
                "Ik begrijp dat noodzakelijke gegevens nodig zijn voor login en beveiliging.",
                "Akkoord en doorgaan",
            ).forEach { rule.onNodeWithText(it).performScrollTo().performClick() }
            waitFor("Start app")
            rule.onNodeWithText("Start app").performClick()
            waitFor(MainTab.Shop.title)

            lateinit var viewModel: MainViewModel
            scenario.onActivity { viewModel = ViewModelProvider(it)[MainViewModel::class.java] }
            // Shop items arrive asynchronously from the backend. If the seed holds none, this
            // times out after ten seconds.
            rule.waitUntil(10_000) { viewModel.uiState.value.shopItems.isNotEmpty() }
            val state = viewModel.uiState.value
            println("From the stand-in: ${state.shopItems.size} shop items, ${state.businesses.size} businesses")
            show("2-main-app", scenario)
        }
        backend.stop()
    }

    /**
     * hasText matches a node whose text equals this string, and the wait throws after ten seconds
     * if none appears.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun show(name: String, scenario: ActivityScenario<MainActivity>) {
        // Waits for recomposition to settle, so the dump and the screenshot show the same frame.
        rule.waitForIdle()
        println("--- $name: the screen shows")
        // The unmerged tree lists each Text node separately instead of folding it into a parent
        // such as a button. Text holds a list, hence the join.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .forEach { node -> println("    " + node.config[SemanticsProperties.Text].joinToString(" ")) }
        // The path always has a parent directory, so the !! cannot fail. mkdirs creates
        // target/start on the first run.
        val file = File("target/start/$name.png").apply { parentFile!!.mkdirs() }
        scenario.onActivity { activity ->
            file.outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("--- $name: ${file.path}")
    }
}
