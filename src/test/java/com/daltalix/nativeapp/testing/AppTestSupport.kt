package com.daltalix.nativeapp.testing

import android.app.Application
import android.content.Intent
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.MainActivity
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.SessionStore
import com.daltalix.nativeapp.data.model.Session
import com.daltalix.nativeapp.onboarding.consent.ConsentStorage
import com.daltalix.nativeapp.onboarding.consent.ConsentSubmission
import kotlinx.coroutines.runBlocking

/**
 * Launch conditions for UI tests through MainActivity. Use with `createEmptyComposeRule()`:
 * seed [TestBackend], set consent and session here, then [launchApp]. The consent DataStore lives
 * as long as the test JVM's class loader, so each test sets it explicitly.
 */
object AppTestSupport {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private var dataStoresApp: Application? = null

    /**
     * The app's two DataStore delegates keep their first instance for the JVM. DataStore runs an
     * edit's transform in the caller's context, so an edit from a view model that an earlier test
     * left waiting on its (since reset) main looper blocks every later edit. Each test's
     * Application gets fresh instances (its own files), before anything touches them.
     */
    fun freshDataStores() {
        if (dataStoresApp === app) return
        dataStoresApp = app
        for (owner in listOf("onboarding.consent.ConsentStorageKt", "updates.AppUpdateDataStoreKt")) {
            val owning = Class.forName("com.daltalix.nativeapp.$owner")
            val delegate = owning.declaredFields.single { it.name.endsWith("\$delegate") }.apply { isAccessible = true }.get(null)
            delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
        }
    }

    /** Stores the three required consents as a finished consent flow does: the app opens unlocked. */
    fun giveConsent(optionalAnalytics: Boolean = false) = runBlocking {
        freshDataStores()
        val submission = ConsentSubmission(true, true, true, optionalAnalytics, System.currentTimeMillis())
        ConsentStorage(app).saveConsent(submission, pendingBackendSync = false)
    }

    /** Forgets any stored consent: the app opens on the consent flow. */
    fun clearConsent() = runBlocking {
        freshDataStores()
        val field = ConsentStorage::class.java.getDeclaredField("dataStore").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (field.get(ConsentStorage(app)) as DataStore<Preferences>).edit { it.clear() }
    }

    /** Logs in through the app's own repository and stores the session, as a login does. */
    fun signIn(email: String, password: String): Session = runBlocking {
        val response = DaltalixRepository().login(email, password).getOrThrow()
        Session(response.token!!, response.user!!).also { SessionStore(app).save(it) }
    }

    /**
     * Robolectric keeps the class loader between tests, and with it the lifecycle library's cached
     * view model factory, which would build the view models on the previous test's Application.
     * An [intent] (a notification tap, a link) starts the app as the system would with it.
     */
    fun launchApp(intent: Intent? = null): ActivityScenario<MainActivity> {
        freshDataStores()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        return if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
    }
}
