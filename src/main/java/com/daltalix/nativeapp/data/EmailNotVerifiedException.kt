/*
 * Signals an unverified e-mail address as an IllegalStateException with a default Dutch message.
 */
package com.daltalix.nativeapp.data

class EmailNotVerifiedException(override val message: String = "Verifieer eerst je e-mailadres.") : IllegalStateException(message)
