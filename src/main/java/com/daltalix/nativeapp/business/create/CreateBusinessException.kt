/*
 * Create-business failure carrying a message, optional per-field errors and an optional code.
 */
package com.daltalix.nativeapp.business.create

class CreateBusinessException(
    override val message: String,
    val fieldErrors: Map<String, String> = emptyMap(),
    val code: String? = null,
) : IllegalStateException(message)
