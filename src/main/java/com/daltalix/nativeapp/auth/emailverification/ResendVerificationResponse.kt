package com.daltalix.nativeapp.auth.emailverification

import com.google.gson.annotations.SerializedName

/**
 * Accepts "success" or "ok"; error is the server's machine-readable code.
 */
data class ResendVerificationResponse(
    @SerializedName(value = "success", alternate = ["ok"]) val success: Boolean = false,
    val message: String? = null,
    val error: String? = null,
    @SerializedName("already_verified") val alreadyVerified: Boolean = false,
)
