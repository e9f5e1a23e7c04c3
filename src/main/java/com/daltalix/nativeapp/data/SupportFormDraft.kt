/*
 * Holds support form contact details and a message as strings that start blank.
 */
package com.daltalix.nativeapp.data

data class SupportFormDraft(
    val contactName: String = "",
    val contactEmail: String = "",
    val contactPhone: String = "",
    val message: String = ""
)
