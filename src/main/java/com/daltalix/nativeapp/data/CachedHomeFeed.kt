/*
 * Holds a snapshot of the home-feed lists together with savedAtMillis, the moment it was stored.
 * Every list defaults to empty, so a snapshot built with only a timestamp holds no items.
 */
package com.daltalix.nativeapp.data

import com.daltalix.nativeapp.data.model.Banner
import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.data.model.Entrepreneur
import com.daltalix.nativeapp.data.model.HomeAd
import com.daltalix.nativeapp.data.model.ShopItem

data class CachedHomeFeed(
    val savedAtMillis: Long,
    val banners: List<Banner> = emptyList(),
    val topCarouselAds: List<HomeAd> = emptyList(),
    val serviceSpotlightAds: List<HomeAd> = emptyList(),
    val businesses: List<Business> = emptyList(),
    val featuredEntrepreneurs: List<Entrepreneur> = emptyList(),
    val shopItems: List<ShopItem> = emptyList(),
    val contextShopItems: List<ShopItem> = emptyList(),
)
