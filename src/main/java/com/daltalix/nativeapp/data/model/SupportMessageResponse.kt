/*
 * Support reply whose success flag Gson reads from either "ok" or "success".
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class SupportMessageResponse(
    @SerializedName(value = "ok", alternate = ["success"])
    val ok: Boolean,
    val message: String? = null
)
