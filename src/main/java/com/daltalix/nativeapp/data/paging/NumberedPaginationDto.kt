/*
 * Gson-mapped pagination metadata; snake_case keys are primary, camelCase and limit are accepted
 * alternates.
 */
package com.daltalix.nativeapp.data.paging

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so a no-arg constructor exists and missing JSON fields keep these
 * values.
 */
data class NumberedPaginationDto(
    val page: Int = 1,
    @SerializedName("per_page", alternate = ["perPage", "limit"])
    val perPage: Int = DEFAULT_NUMBERED_PAGE_SIZE,
    val total: Int? = null,
    @SerializedName("total_pages", alternate = ["totalPages"])
    val totalPages: Int? = null,
    @SerializedName("has_next", alternate = ["hasNext"])
    val hasNext: Boolean = false,
    @SerializedName("has_previous", alternate = ["hasPrevious"])
    val hasPrevious: Boolean = false,
)
