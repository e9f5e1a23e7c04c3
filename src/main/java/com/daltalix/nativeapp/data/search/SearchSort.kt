/*
 * Search sort orders, each paired with a lowercase string form in apiValue.
 */
package com.daltalix.nativeapp.data.search

enum class SearchSort(val apiValue: String) {
    Newest("newest"),
    Popular("popular"),
    PriceLow("price_low"),
    PriceHigh("price_high"),
    Relevance("relevance"),
    ;
}
