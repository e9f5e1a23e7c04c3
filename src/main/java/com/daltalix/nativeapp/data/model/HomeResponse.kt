package com.daltalix.nativeapp.data.model

data class HomeResponse(
    val ok: Boolean,
    val banners: List<Banner>? = null,
    val message: String? = null
)
