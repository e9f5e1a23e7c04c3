/*
 * Immutable record of the user's consent choices. Its defaults describe a user who has accepted
 * nothing and has no pending backend sync.
 */
package com.daltalix.nativeapp.onboarding.consent

data class ConsentPreferences(
    val hasCompletedRequiredConsent: Boolean = false,
    val acceptedTermsVersion: String? = null,
    val acceptedPrivacyVersion: String? = null,
    val acceptedCookieVersion: String? = null,
    val optionalAnalyticsConsent: Boolean = false,
    val completedAt: Long? = null,
    val pendingBackendSync: Boolean = false
) {
    /**
     * True only if required consent is completed and all three stored versions exactly equal the
     * current constants. A null version makes it false, and so does a stored terms version "1.0"
     * after TERMS_VERSION changes. Analytics, the completion time and the sync flag are ignored.
     */
    val isCurrent: Boolean
        get() = hasCompletedRequiredConsent &&
            acceptedTermsVersion == TERMS_VERSION &&
            acceptedPrivacyVersion == PRIVACY_VERSION &&
            acceptedCookieVersion == COOKIE_VERSION
}
