package com.daltalix.nativeapp.data.paging

import com.google.gson.annotations.SerializedName

/**
 * Pagineringsgegevens van een cursor-gebaseerde response.
 */
data class CursorPaginationDto(
    @SerializedName(value = "next_cursor", alternate = ["nextCursor"]) val nextCursor: String? = null,
    @SerializedName(value = "has_next", alternate = ["hasNext"]) val hasNext: Boolean = false,
    val limit: Int? = null
)
