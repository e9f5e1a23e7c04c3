/*
 * Failure type the repository turns every error into, carrying the message and an optional server
 * code.
 */
package com.daltalix.nativeapp.auth.emailverification

import com.daltalix.nativeapp.data.model.AuthUser

public class EmailVerificationException(
  override val message: String,
  public val code: String? = null,
  public val user: AuthUser? = null,
) : IllegalStateException(message)
