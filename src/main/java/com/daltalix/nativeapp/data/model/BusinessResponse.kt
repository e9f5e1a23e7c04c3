/*
 * Wraps a success flag with an optional single Business and message.
 */
package com.daltalix.nativeapp.data.model

data class BusinessResponse(
    val ok: Boolean,
    val business: Business? = null,
    val message: String? = null
)
