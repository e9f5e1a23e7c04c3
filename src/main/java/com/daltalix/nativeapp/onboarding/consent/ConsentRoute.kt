package com.daltalix.nativeapp.onboarding.consent

/**
 * Private to this file, so no other file can reference these routes.
 */
private enum class ConsentRoute {
    Welcome,
    Required,
}
