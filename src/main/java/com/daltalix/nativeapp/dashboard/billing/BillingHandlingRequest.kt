/*
 * Model of one billing handling request; method and status stay raw strings, and timestamps and
 * contact details can be null.
 */
package com.daltalix.nativeapp.dashboard.billing

data class BillingHandlingRequest(
    val id: Long,
    val requestUid: String,
    val handlingMethod: String,
    val status: String,
    val createdAt: String?,
    val contactedAt: String?,
    val contactChannel: String?,
    val adminNote: String?,
)
