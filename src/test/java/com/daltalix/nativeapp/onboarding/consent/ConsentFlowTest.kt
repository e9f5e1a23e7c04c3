package com.daltalix.nativeapp.onboarding.consent

import android.app.Application
import android.os.Looper
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentFlowTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun theThreeRequiredConsentsUnlockTheAppAndTheStoredConsentUnlocksTheNextStart() {
        val server = TestBackend.reset()
        clearStoredConsent()
        val first = ConsentViewModel(app)
        awaitMain { first.uiState.value is ConsentUiState.Required }
        first.toggleTerms()
        first.togglePrivacy()
        assertFalse((first.uiState.value as ConsentUiState.Required).canContinue)
        first.completeRequiredConsent()
        assertTrue(first.uiState.value is ConsentUiState.Error)

        first.toggleCookiePolicy()
        assertTrue((first.uiState.value as ConsentUiState.Required).canContinue)
        first.completeRequiredConsent()
        awaitMain { first.uiState.value == ConsentUiState.Completed }
        assertFalse(first.appUnlocked.value)
        first.finishConsentFlow()
        assertTrue(first.appUnlocked.value)

        val stored = runBlocking { ConsentStorage(app).currentPreferences() }
        assertTrue(stored.isCurrent)
        assertFalse(stored.optionalAnalyticsConsent)
        assertTrue(stored.completedAt != null && !stored.pendingBackendSync)
        assertEquals("true", server.anonymousConsents.single()["accepted_cookie_policy"])

        val next = ConsentViewModel(app)
        awaitMain { next.appUnlocked.value }
        assertEquals(ConsentUiState.Completed, next.uiState.value)
    }

    /** The consent DataStore is one per process, so an earlier test's consent would skip the first run. */
    private fun clearStoredConsent() = runBlocking {
        val field = ConsentStorage::class.java.getDeclaredField("dataStore").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (field.get(ConsentStorage(app)) as DataStore<Preferences>).edit { it.clear() }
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
