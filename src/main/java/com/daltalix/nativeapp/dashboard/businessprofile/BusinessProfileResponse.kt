/*
 * Gson shape of a business-profile reply. "success" can also be read from an "ok" key, and
 * "field_errors" holds one message per field, keyed by field name.
 */
package com.daltalix.nativeapp.dashboard.businessprofile

import com.google.gson.annotations.SerializedName

data class BusinessProfileResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    val data: BusinessProfileDto? = null,
    val message: String? = null,
    @SerializedName("field_errors")
    val fieldErrors: Map<String, String>? = null
)
