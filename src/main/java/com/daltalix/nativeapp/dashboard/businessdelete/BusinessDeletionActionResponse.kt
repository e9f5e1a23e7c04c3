/*
 * Wraps a deletion action reply; Gson reads success from either a "success" or an "ok" key.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

import com.google.gson.annotations.SerializedName

data class BusinessDeletionActionResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    val message: String? = null,
    val data: BusinessDeletionActionDto? = null,
    val error: String? = null,
)
