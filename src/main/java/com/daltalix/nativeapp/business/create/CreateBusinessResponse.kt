/*
 * Gson model of the server's reply to a create request. Success is read from either a success or
 * an ok key and stays false when neither arrives.
 */
package com.daltalix.nativeapp.business.create

import com.google.gson.annotations.SerializedName

data class CreateBusinessResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    val data: CreateBusinessResultDto? = null,
    val message: String? = null,
    val error: String? = null,
    @SerializedName("field_errors") val fieldErrors: Map<String, String>? = null,
)
