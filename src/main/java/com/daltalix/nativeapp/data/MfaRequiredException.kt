/*
 * Signals that an authenticator or recovery code is required, with a Dutch default message.
 */
package com.daltalix.nativeapp.data

class MfaRequiredException(
    override val message: String = "Voer uw authenticator- of herstelcode in.",
) : IllegalStateException(message)
