/*
 * Enumerates the two shop item kinds, each paired with a lowercase apiValue string.
 */
package com.daltalix.nativeapp.shop

enum class ShopItemType(val apiValue: String) {
    Product("product"),
    Service("service"),
}
