/*
 * Pairs a key from CacheKeys with a lifetime from CacheTtl and a maxItems count, through one
 * factory per kind of list, and judges saved data fresh by its age.
 */
package com.daltalix.nativeapp.data.cache

data class ListCachePolicy(
    val key: String,
    val ttlMillis: Long,
    val maxItems: Int
) {
    /**
     * An age exactly equal to ttlMillis still counts as fresh: with FiveMinutes, data saved
     * 300,000 ms ago passes and data saved 300,001 ms ago fails. A save time later than now gives
     * a negative age, which passes.
     */
    fun isFresh(savedAtMillis: Long, nowMillis: Long = System.currentTimeMillis()): Boolean =
        (nowMillis - savedAtMillis) <= ttlMillis

    companion object {
        fun home(userKey: String? = null) = ListCachePolicy(
            key = CacheKeys.home(userKey),
            ttlMillis = CacheTtl.FifteenMinutes,
            maxItems = 40
        )

        fun shopFirstPage(filtersHash: String) = ListCachePolicy(
            key = CacheKeys.shopFirstPage(filtersHash),
            ttlMillis = CacheTtl.FiveMinutes,
            maxItems = 24
        )

        fun invoices(userKey: String) = ListCachePolicy(
            key = CacheKeys.invoices(userKey),
            ttlMillis = CacheTtl.FifteenMinutes,
            maxItems = 50
        )

        fun receipts(userKey: String) = ListCachePolicy(
            key = CacheKeys.receipts(userKey),
            ttlMillis = CacheTtl.OneHour,
            maxItems = 50
        )

        fun conversations(userKey: String) = ListCachePolicy(
            key = CacheKeys.conversations(userKey),
            ttlMillis = CacheTtl.FifteenMinutes,
            maxItems = 60
        )
    }
}
