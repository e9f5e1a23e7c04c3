/*
 * Builds cache key strings by joining a fixed prefix and a sanitized value with an underscore, so
 * productDetail("a b/1") yields "product_detail_a_b_1", and home() with no user yields "home".
 */
package com.daltalix.nativeapp.data.cache

object CacheKeys {
    fun home(userKey: String? = null): String = build("home", userKey)

    fun shopFirstPage(filtersHash: String): String =
        build("shop_first_page", filtersHash)

    fun productDetail(uid: String): String = build("product_detail", uid)

    fun businessDetail(uid: String): String = build("business_detail", uid)

    fun invoices(userKey: String): String = build("invoices", userKey)

    fun receipts(userKey: String): String = build("receipts", userKey)

    fun conversations(userKey: String): String = build("conversations", userKey)

    // Blank values are left out, so the key is then just the prefix.
    private fun build(prefix: String, value: String?): String = listOfNotNull(
        prefix,
        value?.takeIf { it.isNotBlank() }?.sanitize()
    ).joinToString("_")

    private fun String.sanitize(): String = replace(Regex("[^A-Za-z0-9_.-]"), "_")
}
