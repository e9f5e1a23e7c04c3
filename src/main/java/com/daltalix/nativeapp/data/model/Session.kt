/*
 * Pairs an auth token with its AuthUser and carries no serialization annotations.
 */
package com.daltalix.nativeapp.data.model

data class Session(
  val token: String,
  val user: AuthUser
)
