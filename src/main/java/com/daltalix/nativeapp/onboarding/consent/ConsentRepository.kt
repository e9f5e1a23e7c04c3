/*
 * Stores consent choices locally and, when a ConsentApi is supplied, mirrors them to the backend.
 * Both sync paths build a ConsentRequest, treat a thrown error and an unsuccessful response alike
 * as failure, and record the outcome in storage as synced or pending. Without an api they return
 * at once.
 */
package com.daltalix.nativeapp.onboarding.consent

import com.daltalix.nativeapp.data.remote.ConsentApi
import java.time.Instant
import kotlinx.coroutines.flow.Flow

class ConsentRepository(
    private val storage: ConsentStorage,
    private val api: ConsentApi? = null,
) {
    val preferences: Flow<ConsentPreferences?> = storage.preferences

    suspend fun getPreferences(): ConsentPreferences {
        return storage.currentPreferences()
    }

    suspend fun saveConsentLocally(
        optionalAnalyticsConsent: Boolean,
    ): ConsentSubmission {
        // Terms, privacy and cookie policy are always recorded as accepted, and the time is taken
        // from the current epoch milliseconds.
        val submission = ConsentSubmission(
            acceptedTerms = true,
            acceptedPrivacy = true,
            acceptedCookiePolicy = true,
            optionalAnalyticsConsent = optionalAnalyticsConsent,
            acceptedAtMillis = System.currentTimeMillis(),
        )

        // The submission is flagged pending only when an api exists, so without one nothing waits
        // for a sync.
        storage.saveConsent(
            submission = submission,
            pendingBackendSync = api != null,
        )

        return submission
    }

    suspend fun updateOptionalAnalyticsConsent(enabled: Boolean) {
        storage.updateOptionalAnalyticsConsent(enabled)
        // The new flag is written before syncing, so the request built from storage carries it.
        syncPendingConsentIfPossible()
    }

    suspend fun syncPendingConsentIfPossible() {
        val activeApi = api ?: return

        val locallyStoredConsent = storage.currentPreferences()
        // Preferences that are not current are not sent, and their sync flag is left unchanged.
        if (!locallyStoredConsent.isCurrent) return

        // If no completion time was stored, the request reports the moment of this sync instead.
        val acceptedAt = locallyStoredConsent.completedAt ?: System.currentTimeMillis()
        // acceptedAt is sent as an ISO-8601 UTC string, so epoch 0 becomes 1970-01-01T00:00:00Z.
        val request = ConsentRequest(
            acceptedTerms = true,
            acceptedPrivacy = true,
            acceptedCookiePolicy = true,
            optionalAnalyticsConsent = locallyStoredConsent.optionalAnalyticsConsent,
            acceptedAt = Instant.ofEpochMilli(acceptedAt).toString(),
        )

        val result = runCatching {
            val response = activeApi.submitConsent(request)
            // Throwing here lets the single result check below handle both network errors and
            // backend rejections.
            if (!response.success) {
                error(response.message ?: "Consent sync mislukt")
            }
        }

        if (result.isSuccess) {
            storage.markBackendSynced()
            return
        }

        // Failed submissions stay pending so they can be retried later
        storage.markBackendSyncPending()
    }

    suspend fun syncSubmissionIfPossible(submission: ConsentSubmission) {
        val activeApi = api ?: return

        // Fields come from the given submission rather than from storage, so a later local change
        // is not sent.
        val request = ConsentRequest(
            acceptedTerms = submission.acceptedTerms,
            acceptedPrivacy = submission.acceptedPrivacy,
            acceptedCookiePolicy = submission.acceptedCookiePolicy,
            optionalAnalyticsConsent = submission.optionalAnalyticsConsent,
            acceptedAt = Instant.ofEpochMilli(submission.acceptedAtMillis).toString(),
        )

        val result = runCatching {
            val response = activeApi.submitConsent(request)
            if (!response.success) {
                error(response.message ?: "Consent sync mislukt")
            }
        }

        if (result.isSuccess) {
            storage.markBackendSynced()
            return
        }

        // Failed submissions stay pending so they can be retried later
        storage.markBackendSyncPending()
    }
}
