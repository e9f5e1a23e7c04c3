/*
 * Billing failure carrying a required message and an optional code string.
 */
package com.daltalix.nativeapp.dashboard.billing

class BillingException(
    override val message: String,
    val code: String? = null,
) : IllegalStateException(message)
