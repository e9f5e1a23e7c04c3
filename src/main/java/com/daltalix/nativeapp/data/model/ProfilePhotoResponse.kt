/*
 * Reply about a profile photo, carrying ok, an optional message, the user and the profile_photo
 * value.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class ProfilePhotoResponse(
    val ok: Boolean,
    val message: String? = null,
    val user: AuthUser? = null,
    @SerializedName("profile_photo") val profilePhoto: String? = null
)
