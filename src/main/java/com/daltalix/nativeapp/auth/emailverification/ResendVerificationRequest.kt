/*
 * Holds an optional email address for a resend-verification request.
 */
package com.daltalix.nativeapp.auth.emailverification

data class ResendVerificationRequest(
    val email: String? = null
)
