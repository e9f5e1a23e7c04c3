/*
 * Serializable personal account payload.
 */
package com.daltalix.nativeapp.auth.signup

import com.google.gson.annotations.SerializedName

data class PersonalAccountRequest(
    @SerializedName("full_name")
    val fullName: String,
    val email: String,
    val phone: String,
    val password: String,
    @SerializedName("password_confirmation")
    val passwordConfirmation: String,
)
