/*
 * Holds home ads grouped into three placements, each defaulting to an empty list.
 */
package com.daltalix.nativeapp.data.model

data class HomeAdsResult(
    val topCarousel: List<HomeAd> = emptyList(),
    val serviceSpotlight: List<HomeAd> = emptyList(),
    val promoAds: List<HomeAd> = emptyList(),
)
