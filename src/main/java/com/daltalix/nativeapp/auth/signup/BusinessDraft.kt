/*
 * Holds business details as plain strings, each defaulting to empty, so a draft can be built with
 * no arguments.
 */
package com.daltalix.nativeapp.auth.signup

data class BusinessDraft(
    val name: String = "",
    val category: String = "",
    val description: String = "",
    val phone: String = "",
    val whatsapp: String = "",
    val email: String = "",
    val district: String = "",
    val address: String = "",
    val openingHours: String = "",
    val website: String = ""
)
