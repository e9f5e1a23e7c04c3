/*
 * Groups home ads by slot: two slots hold lists of HomeAd and two hold a single HomeAd, and any of
 * them may be null.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class HomeAdsData(
    @SerializedName("top_carousel")      val topCarousel: List<HomeAd>? = null,
    @SerializedName("service_spotlight") val serviceSpotlight: List<HomeAd>? = null,
    @SerializedName("shop_promo")        val shopPromo: HomeAd? = null,
    @SerializedName("mid_feature")       val midFeature: HomeAd? = null
)
