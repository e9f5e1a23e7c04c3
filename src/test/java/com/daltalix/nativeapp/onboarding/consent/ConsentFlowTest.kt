package com.daltalix.nativeapp.onboarding.consent

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.testing.AppTestSupport
import com.daltalix.nativeapp.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The refusal branch of the consent view model. The accepted flow, its storage, the consent sent to
 * the server and the unlocked next start are tested through MainActivity (MainActivityTest).
 */
@RunWith(RobolectricTestRunner::class)
class ConsentFlowTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun continuingWithoutAllThreeRequiredConsentsIsRefusedAndNothingIsStoredOrSent() {
        val server = TestBackend.reset()
        AppTestSupport.clearConsent()
        val first = ConsentViewModel(app)
        awaitMain { first.uiState.value is ConsentUiState.Required }
        first.toggleTerms()
        first.togglePrivacy()
        assertFalse((first.uiState.value as ConsentUiState.Required).canContinue)
        first.completeRequiredConsent()
        assertTrue(first.uiState.value is ConsentUiState.Error)
        assertFalse(first.appUnlocked.value)
        assertFalse(runBlocking { ConsentStorage(app).currentPreferences() }.isCurrent)
        assertTrue(server.anonymousConsents.isEmpty())
    }

    /** View models resume on the main looper, DataStore and the network on their own threads. */
    private fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(condition())
    }
}
