/*
 * Gson envelope for the home ads payload; success is read from "success" or "ok" and defaults to
 * false.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class HomeAdsResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    val data: HomeAdsData? = null,
    val message: String? = null,
)
