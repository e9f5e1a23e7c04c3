/*
 * Fixed set of shop sort orders, each holding its lowercase apiValue string.
 */
package com.daltalix.nativeapp.shop

enum class ShopSort(val apiValue: String) {
    NEWEST("newest"),
    POPULAR("popular"),
    PRICE_LOW("price_low"),
    PRICE_HIGH("price_high"),
}
