/*
 * Gson model of the photo upload reply: success is read from either a "success" or an "ok" key,
 * and fotoUrl from foto_url.
 */
package com.daltalix.nativeapp.dashboard.businessprofile

import com.google.gson.annotations.SerializedName

data class BusinessProfilePhotoResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    val message: String? = null,
    @SerializedName("foto_url")
    val fotoUrl: String? = null,
    val data: BusinessProfileDto? = null
)
