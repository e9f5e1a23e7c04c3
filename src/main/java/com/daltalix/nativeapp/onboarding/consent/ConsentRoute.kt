package com.daltalix.nativeapp.onboarding.consent

/**
 * Internal, so ConsentNavGraph can keep the current route.
 */
internal enum class ConsentRoute {
    Welcome,
    Required,
}
