/*
 * Carries a success flag and an optional message, which may be null.
 */
package com.daltalix.nativeapp.data.model

data class ActionResponse(
    val ok: Boolean,
    val message: String? = null
)
