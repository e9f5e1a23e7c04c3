/*
 * Maps the signup user JSON, whose snake_case keys are bound through SerializedName, into the
 * app's AuthUser model.
 */
package com.daltalix.nativeapp.auth.signup

import com.google.gson.annotations.SerializedName
import com.daltalix.nativeapp.data.model.AuthUser

/**
 * When built through the constructor, missing optional keys default to null and has_business
 * defaults to false.
 */
data class SignupUserDto(
    val id: String,
    @SerializedName("user_uid") val userUid: String,
    @SerializedName("account_type") val accountType: String? = null,
    @SerializedName("full_name") val fullName: String? = null,
    val email: String,
    val phone: String? = null,
    @SerializedName("profile_photo") val profilePhoto: String? = null,
    @SerializedName("has_business") val hasBusiness: Boolean = false,
) {
    /**
     * Copies every field across unchanged, one to one, with no validation or added defaults.
     */
    fun toAuthUser(): AuthUser =
        AuthUser(
            id = id,
            userUid = userUid,
            accountType = accountType,
            fullName = fullName,
            email = email,
            phone = phone,
            profilePhoto = profilePhoto,
            hasBusiness = hasBusiness,
        )
}
