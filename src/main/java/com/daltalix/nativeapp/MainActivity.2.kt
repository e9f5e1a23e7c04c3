package com.daltalix.nativeapp

import android.net.Uri
import java.util.Locale

private fun Uri.toSharedItemId(): String? {
    // Blank values count as absent, so a blank id falls back to product_uid.
    val explicitId = getQueryParameter("id")
        ?.takeIf { it.isNotBlank() }
        ?: getQueryParameter("product_uid")?.takeIf { it.isNotBlank() }

    val scheme = scheme?.lowercase(Locale.ROOT).orEmpty()
    val host = host?.lowercase(Locale.ROOT).orEmpty()
    val path = pathSegments

    if (scheme == "daltalix") {
        val target = host
        return when (target) {
            "item" -> path.firstOrNull()?.takeIf { it.isNotBlank() } ?: explicitId
            "shop" -> explicitId ?: path
                .dropWhile { !it.equals("item", ignoreCase = true) }
                .drop(1)
                .firstOrNull()
                ?.takeIf { it.isNotBlank() }
            else -> explicitId
        }
    }

    if (host !in setOf("daltalix.com", "www.daltalix.com", "wroko.sr", "www.wroko.sr")) return null
    val itemIndex = path.indexOfFirst {
        it.equals("item", ignoreCase = true) || it.equals("item.php", ignoreCase = true)
    }
    // The query id wins; otherwise the segment after item is used, e.g. /shop/item/42 gives 42.
    // The guard rejects a missing item segment (index -1).
    return explicitId
        ?: path.getOrNull(itemIndex + 1)?.takeIf { itemIndex >= 0 && it.isNotBlank() }
}
