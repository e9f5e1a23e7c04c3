/*
 * Paging metadata used by both customer responses; each field stays null when absent.
 */
package com.daltalix.nativeapp.professional.customers

import com.google.gson.annotations.SerializedName

/**
 * Gson reads limit as perPage and has_more as hasNext.
 */
data class ProfessionalPageDto(
    val page: Int? = null,
    @SerializedName(value = "per_page", alternate = ["limit"]) val perPage: Int? = null,
    @SerializedName(value = "has_next", alternate = ["has_more"]) val hasNext: Boolean? = null,
    val total: Int? = null,
)
