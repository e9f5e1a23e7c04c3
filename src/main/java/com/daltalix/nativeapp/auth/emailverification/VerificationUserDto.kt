/*
 * Holds the signed-in user as the verification check returns it, using the server's snake_case
 * JSON names. toAuthUser turns it into the app's AuthUser so the rest of the app can use it.
 */
package com.daltalix.nativeapp.auth.emailverification

import com.daltalix.nativeapp.data.model.AuthUser
import com.google.gson.annotations.SerializedName

/**
 * The signed-in user as the verification check returns it, with its e-mail-verified flag.
 */
data class VerificationUserDto(
    val id: String,
    @SerializedName("user_uid") val userUid: String,
    @SerializedName("account_type") val accountType: String? = null,
    @SerializedName("full_name") val fullName: String? = null,
    val email: String,
    val phone: String? = null,
    @SerializedName("profile_photo") val profilePhoto: String? = null,
    @SerializedName("has_business") val hasBusiness: Boolean = false,
    @SerializedName("email_verified") val emailVerified: Boolean = false,
) {
    /**
     * Copies every field by name with no renaming or conversion, so AuthUser.emailVerified is
     * exactly the server's email_verified and the nullable fields stay null when they are null
     * here.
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
            emailVerified = emailVerified,
        )
}
