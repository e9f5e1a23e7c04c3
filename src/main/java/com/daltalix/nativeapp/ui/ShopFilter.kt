/*
 * Filter options for the shop: all items, products or services.
 */
package com.daltalix.nativeapp.ui

internal enum class ShopFilter {
    All,
    Product,
    Service
}
