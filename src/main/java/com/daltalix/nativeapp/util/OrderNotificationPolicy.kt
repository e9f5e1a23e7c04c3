/*
 * Decides which orders and businesses a signed-in user's notifications concern, and which string
 * keys identify users and orders. Identifiers are compared only after normalizedNotificationId
 * trims them, drops blank ones and lowercases them, so " ABC" and "abc" count as equal.
 * activeNotificationBusinessIds builds the already-normalized set that
 * belongsToNotificationBusiness expects. matchesNotificationKey compares an incoming id against an
 * order's raw ids and its notificationKey.
 */
package com.daltalix.nativeapp.util

import com.daltalix.nativeapp.data.model.AuthUser
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.model.OrderItem
import com.daltalix.nativeapp.data.model.isActiveForManagement
import java.util.Locale

/**
 * Prefers userUid, then id, skipping blank values; email is returned unchecked, even when it is
 * blank.
 */
fun AuthUser.notificationCacheKey(): String =
    userUid?.takeIf { it.isNotBlank() } ?: id?.takeIf { it.isNotBlank() } ?: email

/**
 * Only businesses that pass isActiveForManagement are included, and both the id and the
 * businessUid of each are added, so an order can name its business in either form.
 */
fun AuthUser.activeNotificationBusinessIds(): Set<String> =
    listOfNotNull(primaryBusiness)
        .plus(businesses)
        .filter { it.isActiveForManagement() }
        .flatMap { listOfNotNull(it.id, it.businessUid) }
        .mapNotNull { normalizedNotificationId(it) }
        .toSet()

// Checks every linked business, active or not.
fun AuthUser.ownsNotificationBusiness(candidate: String?): Boolean {
    val normalized = normalizedNotificationId(candidate) ?: return false
    return listOfNotNull(primaryBusiness)
        .plus(businesses)
        .flatMap { listOfNotNull(it.id, it.businessUid) }
        .mapNotNull { normalizedNotificationId(it) }
        .any { it == normalized }
}

// Falls back to creation time and amount when the order has no usable identifier.
fun Order.notificationKey(): String =
    orderUid?.takeIf { it.isNotBlank() }
        ?: id?.takeIf { it.isNotBlank() }
        ?: "${createdAt.orEmpty()}_${totalAmount ?: "unknown"}"

/**
 * Including notificationKey lets an order with no orderUid or id still match its fallback key; for
 * example, an empty createdAt and a null totalAmount give "_unknown".
 */
fun Order.matchesNotificationKey(candidate: String?): Boolean {
    val normalized = normalizedNotificationId(candidate) ?: return false
    return listOfNotNull(orderUid, id, notificationKey())
        .mapNotNull { normalizedNotificationId(it) }
        .any { it == normalized }
}

/**
 * An empty set matches nothing; otherwise any normalized business id on the order or on its items
 * that is in the set counts.
 */
fun Order.belongsToNotificationBusiness(activeBusinessIds: Set<String>): Boolean =
    activeBusinessIds.isNotEmpty() && notificationBusinessIds().any(activeBusinessIds::contains)

/**
 * Unlike notificationBusinessIds, this checks businessUid before id and returns the raw value
 * without trimming or lowercasing it.
 */
fun Order.notificationBusinessId(): String? =
    business?.businessUid?.takeIf { it.isNotBlank() }
        ?: business?.id?.takeIf { it.isNotBlank() }
        ?: businessId?.takeIf { it.isNotBlank() }
        ?: items.orEmpty().firstNotNullOfOrNull { item ->
            item.businessId?.takeIf { it.isNotBlank() }
        }

private fun Order.notificationBusinessIds(): Set<String> =
    listOfNotNull(
        business?.id,
        business?.businessUid,
        businessId,
    ).plus(items.orEmpty().map(OrderItem::businessId))
        .mapNotNull { normalizedNotificationId(it) }
        .toSet()

/**
 * Example: "  AbC " becomes "abc". Locale.US keeps lowercasing independent of the device locale,
 * such as the Turkish dotted and dotless i.
 */
private fun normalizedNotificationId(value: String?): String? =
    value?.trim()?.takeIf(String::isNotBlank)?.lowercase(Locale.US)
