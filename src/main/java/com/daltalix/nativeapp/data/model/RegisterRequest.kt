/*
 * Sign-up payload serialized by Gson; fullName goes out as full_name, and address and district may
 * stay null.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
  @SerializedName("full_name")
  val fullName: String,
  val email: String,
  val password: String,
  val phone: String,
  val address: String? = null,
  val district: String? = null
)
