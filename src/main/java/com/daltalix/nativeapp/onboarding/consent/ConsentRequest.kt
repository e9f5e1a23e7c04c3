/*
 * Describes the consent payload that Gson writes as snake_case JSON, recording which policy
 * versions were accepted and when; source carries no annotation, so it is sent under its own name.
 */
package com.daltalix.nativeapp.onboarding.consent

import com.google.gson.annotations.SerializedName

/**
 * Callers must supply the four acceptance flags and acceptedAt, while the three versions default
 * to the shared constants.
 */
data class ConsentRequest(
    @SerializedName("terms_version")
    val termsVersion: String = TERMS_VERSION,
    @SerializedName("privacy_version")
    val privacyVersion: String = PRIVACY_VERSION,
    @SerializedName("cookie_version")
    val cookieVersion: String = COOKIE_VERSION,
    @SerializedName("accepted_terms")
    val acceptedTerms: Boolean,
    @SerializedName("accepted_privacy")
    val acceptedPrivacy: Boolean,
    @SerializedName("accepted_cookie_policy")
    val acceptedCookiePolicy: Boolean,
    @SerializedName("optional_analytics_consent")
    val optionalAnalyticsConsent: Boolean,
    @SerializedName("accepted_at")
    val acceptedAt: String,
    val source: String = "android_app",
)
