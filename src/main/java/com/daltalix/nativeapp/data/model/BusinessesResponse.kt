/*
 * Wraps a success flag with an optional count, Business list, Banner list and message.
 */
package com.daltalix.nativeapp.data.model

data class BusinessesResponse(
    val ok: Boolean,
    val count: Int? = null,
    val items: List<Business>? = null,
    val banners: List<Banner>? = null,
    val message: String? = null
)
