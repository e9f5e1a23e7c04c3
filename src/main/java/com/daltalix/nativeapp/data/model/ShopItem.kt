/*
 * Holds one shop listing, product or service, read from JSON with Gson. Sector and category come
 * as separate product and service pairs, and nested Business data may be present or null.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Alternate keys let userUid, businessId and isActive come from several server field names; if one
 * object has more than one of them, Gson keeps the last one read.
 */
data class ShopItem(
  val id: String,
  @SerializedName("product_uid")
  val productUid: String,
  @SerializedName(value = "user_uid", alternate = ["owner_uid", "seller_uid"])
  val userUid: String? = null,
  @SerializedName(value = "business_id", alternate = ["business_uid"])
  val businessId: String? = null,
  @SerializedName("item_type")
  val itemType: String,
  val title: String,
  val description: String? = null,
  val price: Double,
  val currency: String = "SRD",
  @SerializedName("image_url")
  val imageUrl: String? = null,
  val business: Business? = null,
  @SerializedName("product_sector")
  val productSector: String? = null,
  @SerializedName("product_category")
  val productCategory: String? = null,
  @SerializedName("service_sector")
  val serviceSector: String? = null,
  @SerializedName("service_category")
  val serviceCategory: String? = null,
  @SerializedName("created_at")
  val createdAt: String? = null,
  @SerializedName(value = "is_active", alternate = ["active"])
  val isActive: Boolean? = null,
  @SerializedName("likes_count")
  val likesCount: Int = 0,
  @SerializedName("is_liked")
  val isLiked: Boolean = false
)
