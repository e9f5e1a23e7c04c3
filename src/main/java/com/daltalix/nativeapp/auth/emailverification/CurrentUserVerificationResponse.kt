/*
 * Gson model of the current-user reply, checked by the repository before a user is accepted.
 */
package com.daltalix.nativeapp.auth.emailverification

import com.google.gson.annotations.SerializedName

public data class CurrentUserVerificationResponse(
  @SerializedName(value = "success", alternate = ["ok"]) public val success: Boolean = false,
  public val user: VerificationUserDto? = null,
  public val message: String? = null,
)
