package com.daltalix.nativeapp.checkout

/**
 * Holds contact details for checkout, and any of them may be null.
 */
data class CheckoutContact(
    val name: String?,
    val email: String?,
    val phone: String?,
)
