/*
 * Support submission confirmation whose id defaults to a new random UUID.
 */
package com.daltalix.nativeapp.ui

import java.util.UUID

data class SupportSubmissionConfirmation(
    val id: String = UUID.randomUUID().toString(),
    val type: SupportMessageType,
    val title: String,
    val body: String,
)
