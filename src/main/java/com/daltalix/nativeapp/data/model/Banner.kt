/*
 * Describes one banner entry with text, link, image, tone and active fields, mapped from JSON.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class Banner(
    val id: String,
    val position: Int,
    val eyebrow: String? = null,
    val title: String,
    val copy: String? = null,
    val badge: String? = null,
    val cta: String? = null,
    val href: String? = null,
    @SerializedName("href_url") val hrefUrl: String? = null,
    val tone: String? = null,
    val image: String? = null,
    @SerializedName("image_url") val imageUrl: String,
    val alt: String? = null,
    @SerializedName("is_active") val isActive: Boolean = true
)
