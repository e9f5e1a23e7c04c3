/*
 * Gson envelope for the featured-business list. success also reads ok, and the entry list may
 * arrive under data, items or entrepreneurs.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * success defaults to false, so a body lacking both keys reads as unsuccessful.
 */
data class FeaturedEntrepreneursResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,

    @SerializedName("rotation_slot")
    val rotationSlot: String? = null,

    @SerializedName("refresh_after_seconds")
    val refreshAfterSeconds: Long? = null,

    @SerializedName(value = "data", alternate = ["items", "entrepreneurs"])
    val data: List<EntrepreneurDto>? = null,

    val message: String? = null
)
