package com.daltalix.nativeapp.shop

data class ShopFilters(
    val query: String = "",
    val categoryId: Long? = null,
    val type: ShopItemType? = null,
    val district: String? = null,
    val currency: String? = null,
    val minPrice: Double? = null,
    val maxPrice: Double? = null,
    val sort: ShopSort = ShopSort.NEWEST,
) {
    /**
     * Declared in the body, so equals and hashCode ignore it; it is recomputed from query whenever
     * an instance is built, including by copy.
     */
    val normalizedQuery: String = query.trim()

    // An empty query or one of at least two characters is worth searching for
    fun shouldSearch(): Boolean = normalizedQuery.isBlank() || normalizedQuery.length >= 2
}
