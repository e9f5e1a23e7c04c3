package com.daltalix.nativeapp.data.model

/**
 * Returned by login, registration and the profile photo upload; the upload sends no token.
 */
data class LoginResponse(
    val ok: Boolean,
    val message: String? = null,
    val user: AuthUser? = null,
    val token: String? = null
)
