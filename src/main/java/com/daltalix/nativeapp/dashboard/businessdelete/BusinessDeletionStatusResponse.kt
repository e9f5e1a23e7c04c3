/*
 * Wraps a deletion-status reply around an optional status payload and optional message and error
 * texts.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

import com.google.gson.annotations.SerializedName

/**
 * Gson fills success from the JSON key "success" or from the key "ok".
 */
data class BusinessDeletionStatusResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    val data: BusinessDeletionStatusDto? = null,
    val message: String? = null,
    val error: String? = null
)
