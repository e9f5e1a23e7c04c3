/*
 * Signup failure carrying a message plus per-field error texts, empty by default.
 */
package com.daltalix.nativeapp.auth.signup

class SignupException(
    override val message: String,
    val fieldErrors: Map<String, String> = emptyMap(),
) : IllegalStateException(message)
