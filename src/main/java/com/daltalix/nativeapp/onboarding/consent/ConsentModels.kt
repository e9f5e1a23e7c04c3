/*
 * Fixed consent constants: a source tag, plus the three document versions that
 * ConsentPreferences.isCurrent compares with the stored acceptances.
 */
package com.daltalix.nativeapp.onboarding.consent

const val CONSENT_SOURCE_ANDROID = "android_app"
const val COOKIE_VERSION = "1.0"
const val PRIVACY_VERSION = "1.0"
const val TERMS_VERSION = "1.0"
