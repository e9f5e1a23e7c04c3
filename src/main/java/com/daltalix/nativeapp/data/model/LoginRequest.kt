package com.daltalix.nativeapp.data.model

data class LoginRequest(
    val email: String,
    val password: String
)
