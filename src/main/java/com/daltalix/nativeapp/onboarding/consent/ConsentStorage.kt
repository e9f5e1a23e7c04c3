/*
 * Persists the user's consent state in a preferences DataStore and exposes it as a flow of
 * ConsentPreferences. saveConsent records the required consent all at once, while the analytics
 * choice and the backend sync status are edited separately. Any analytics change sets the
 * pending-sync flag, which markBackendSynced clears and markBackendSyncPending sets again.
 */
package com.daltalix.nativeapp.onboarding.consent

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Declared once at top level so every ConsentStorage shares one DataStore for this file, since
 * DataStore does not allow two active instances on the same file.
 */
private val Context.consentDataStore by preferencesDataStore(name = "wroko_consent")

class ConsentStorage(context: Context) {
    private val dataStore = context.applicationContext.consentDataStore
    // Missing boolean keys read as false and missing versions or timestamp as null, so a fresh
    // install maps to no consent, no analytics and nothing pending.
    val preferences: Flow<ConsentPreferences> = dataStore.data.map { preferences ->
        ConsentPreferences(
            hasCompletedRequiredConsent = preferences[HAS_COMPLETED_REQUIRED_CONSENT] ?: false,
            acceptedTermsVersion = preferences[ACCEPTED_TERMS_VERSION],
            acceptedPrivacyVersion = preferences[ACCEPTED_PRIVACY_VERSION],
            acceptedCookieVersion = preferences[ACCEPTED_COOKIE_VERSION],
            optionalAnalyticsConsent = preferences[OPTIONAL_ANALYTICS_CONSENT] ?: false,
            completedAt = preferences[COMPLETED_AT],
            pendingBackendSync = preferences[PENDING_BACKEND_SYNC] ?: false,
        )
    }

    // Suspends until one snapshot is read, then stops collecting.
    suspend fun currentPreferences(): ConsentPreferences = preferences.first()

    suspend fun saveConsent(
        submission: ConsentSubmission,
        pendingBackendSync: Boolean,
    ) {
        // Runs as one atomic edit, so readers never see consent marked complete without its
        // versions and timestamp.
        dataStore.edit { preferences ->
            preferences[HAS_COMPLETED_REQUIRED_CONSENT] = true
            preferences[ACCEPTED_TERMS_VERSION] = TERMS_VERSION
            preferences[ACCEPTED_PRIVACY_VERSION] = PRIVACY_VERSION
            preferences[ACCEPTED_COOKIE_VERSION] = COOKIE_VERSION
            preferences[OPTIONAL_ANALYTICS_CONSENT] = submission.optionalAnalyticsConsent
            preferences[COMPLETED_AT] = submission.acceptedAtMillis
            preferences[PENDING_BACKEND_SYNC] = pendingBackendSync
        }
    }

    suspend fun updateOptionalAnalyticsConsent(enabled: Boolean) {
        dataStore.edit { preferences ->
            preferences[OPTIONAL_ANALYTICS_CONSENT] = enabled
            // Set in the same edit as the new value, so the analytics change is never stored
            // without being flagged for backend sync.
            preferences[PENDING_BACKEND_SYNC] = true
        }
    }

    suspend fun markBackendSynced() {
        dataStore.edit { preferences ->
            preferences[PENDING_BACKEND_SYNC] = false
        }
    }

    suspend fun markBackendSyncPending() {
        dataStore.edit { preferences ->
            preferences[PENDING_BACKEND_SYNC] = true
        }
    }

    private companion object {
        val HAS_COMPLETED_REQUIRED_CONSENT = booleanPreferencesKey("has_completed_required_consent")
        val ACCEPTED_TERMS_VERSION = stringPreferencesKey("accepted_terms_version")
        val ACCEPTED_PRIVACY_VERSION = stringPreferencesKey("accepted_privacy_version")
        val ACCEPTED_COOKIE_VERSION = stringPreferencesKey("accepted_cookie_version")
        val OPTIONAL_ANALYTICS_CONSENT = booleanPreferencesKey("optional_analytics_consent")
        val COMPLETED_AT = longPreferencesKey("consent_completed_at")
        val PENDING_BACKEND_SYNC = booleanPreferencesKey("pending_backend_sync")
    }
}
