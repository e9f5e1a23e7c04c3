package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName
import com.daltalix.nativeapp.data.paging.CursorPaginationDto

/**
 * Parses a list of shop items; the alternate names let Gson accept replies that use success and
 * data instead of ok and items.
 */
data class ShopItemsResponse(
    @SerializedName(value = "ok", alternate = ["success"])
    val ok: Boolean,
    val count: Int? = null,
    @SerializedName(value = "items", alternate = ["data"])
    val items: List<ShopItem>? = null,
    val pagination: CursorPaginationDto? = null,
    val message: String? = null
)
