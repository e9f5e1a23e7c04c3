/*
 * Holds full name and phone values, both empty strings by default.
 */
package com.daltalix.nativeapp.data

data class AccountProfileFormDraft(
    val fullName: String = "",
    val phone: String = "",
)
