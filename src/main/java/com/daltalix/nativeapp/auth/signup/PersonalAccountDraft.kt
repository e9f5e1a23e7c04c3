/*
 * Holds editable personal signup fields, each defaulting to an empty string.
 */
package com.daltalix.nativeapp.auth.signup

data class PersonalAccountDraft(
    val fullName: String = "",
    val email: String = "",
    val phone: String = "",
    val password: String = "",
    val passwordConfirmation: String = "",
)
