/*
 * Holds one ad read from JSON with Gson, carrying its text, image, link targets, linked item,
 * owning business and display hints. Each @SerializedName maps a snake_case JSON key onto a
 * camelCase property.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only isAppLinked is non-null, with a default of false; every other field is nullable and
 * defaults to null. title, subtitle, body and badge have no annotation, so their property names
 * are their JSON keys.
 */
data class HomeAd(
    @SerializedName("campaign_uid")    val campaignUid: String? = null,
    @SerializedName("placement_key")   val placementKey: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val body: String? = null,
    val badge: String? = null,
    @SerializedName("cta_label")       val ctaLabel: String? = null,
    @SerializedName("image_url")       val imageUrl: String? = null,
    @SerializedName("target_url")      val targetUrl: String? = null,
    @SerializedName("click_url")       val clickUrl: String? = null,
    @SerializedName("linked_item_id")  val linkedItemId: Long? = null,
    @SerializedName("linked_item_type") val linkedItemType: String? = null,
    @SerializedName("business_id")     val businessId: Long? = null,
    @SerializedName("business_name")   val businessName: String? = null,
    @SerializedName("destination_type") val destinationType: String? = null,
    @SerializedName("destination_id")   val destinationId: String? = null,
    @SerializedName("is_app_linked")   val isAppLinked: Boolean = false,
    @SerializedName("image_fit")       val imageFit: String? = null,
    @SerializedName("background_mode")  val backgroundMode: String? = null,
    @SerializedName("text_overlay_mode") val textOverlayMode: String? = null,
    @SerializedName("text_color")       val textColor: String? = null,
    @SerializedName("aspect_ratio")     val aspectRatio: Double? = null
)
