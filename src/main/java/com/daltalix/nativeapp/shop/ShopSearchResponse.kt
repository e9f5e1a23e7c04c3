/*
 * Gson-mapped search response envelope. The alternate names let "ok" and "items" fill the same
 * fields as "success" and "data".
 */
package com.daltalix.nativeapp.shop

import com.google.gson.annotations.SerializedName
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.data.paging.CursorPaginationDto

data class ShopSearchResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    @SerializedName(value = "data", alternate = ["items"])
    val data: List<ShopItem>? = null,
    val pagination: CursorPaginationDto? = null,
    val message: String? = null,
)
