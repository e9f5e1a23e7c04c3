package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.checkout.bookingStatusLabel
import com.daltalix.nativeapp.checkout.productStatusLabel
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.util.notificationKey
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Keys and display texts for orders, shop items and conversations, shared by the main view model,
 * the dashboard lists and the professional tools so that all of them match items the same way.
 */

// The same key the offline cache uses for likes, so liked and loaded items match.
fun ShopItem.managementKey(): String = productUid.ifBlank { id }

// The key notifications use, so a notified order and a listed order match.
fun Order.managementKey(): String = notificationKey()

/**
 * An order counts as a booking if its type or any item type names a service, booking or
 * appointment; no types at all means a regular order.
 */
fun Order.isBooking(): Boolean =
    (listOfNotNull(orderType) + items.orEmpty().mapNotNull { it.itemType }).any { value ->
        listOf("service", "dienst", "booking", "boeking", "afspraak").any { value.contains(it, ignoreCase = true) }
    }

fun Order.buyerDisplayName(): String =
    buyerName?.takeIf { it.isNotBlank() }
        ?: buyerEmail?.takeIf { it.isNotBlank() }
        ?: buyerPhone?.takeIf { it.isNotBlank() }
        ?: "Klant"

fun Order.displayStatus(): String = if (isBooking()) bookingStatusLabel(status) else productStatusLabel(status)

// Item titles (or product uids) joined; the order's own title when it lists none.
fun Order.itemSummary(): String =
    items.orEmpty()
        .joinToString { it.title?.takeIf { value -> value.isNotBlank() } ?: it.productUid.orEmpty() }
        .ifBlank { title?.takeIf { it.isNotBlank() } ?: if (isBooking()) "Boeking" else "Bestelling" }

/**
 * The last message time, else the last update, as "d MMM HH:mm"; text that does not parse is shown
 * as sent, and null means the conversation has neither.
 */
fun Conversation.displayTimestamp(): String? {
    val raw = (lastMessageAt?.takeIf { it.isNotBlank() } ?: updatedAt?.takeIf { it.isNotBlank() })?.trim() ?: return null
    val parsed = runCatching { OffsetDateTime.parse(raw.replace(" ", "T")).toLocalDateTime() }.getOrNull()
        ?: runCatching { LocalDateTime.parse(raw.replace(" ", "T").substringBefore(".")) }.getOrNull()
        ?: return raw
    return parsed.format(DateTimeFormatter.ofPattern("d MMM HH:mm", Locale("nl")))
}
