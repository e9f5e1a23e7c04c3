/*
 * Holds one consent decision: three required policy flags, an optional analytics opt-in, and a
 * millisecond timestamp.
 */
package com.daltalix.nativeapp.onboarding.consent

data class ConsentSubmission(
    val acceptedTerms: Boolean,
    val acceptedPrivacy: Boolean,
    val acceptedCookiePolicy: Boolean,
    val optionalAnalyticsConsent: Boolean,
    val acceptedAtMillis: Long
)
