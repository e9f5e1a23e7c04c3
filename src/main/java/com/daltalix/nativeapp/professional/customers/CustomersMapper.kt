/*
 * Turns customer and timeline DTOs into domain and UI models, and builds customer lists and
 * timelines from local orders and conversations. buildLocalCustomers folds orders, then
 * conversations, into buckets keyed by normalized email, phone digits or name, derives a status
 * for each and sorts by last contact. buildLocalTimeline picks the orders and conversations that
 * match one profile and orders them by their parsed raw date. Private helpers parse several date
 * string shapes, format short Dutch dates and pick the newer of two date strings.
 */
package com.daltalix.nativeapp.professional.customers

import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.ui.displayStatus
import com.daltalix.nativeapp.ui.displayTimestamp
import com.daltalix.nativeapp.ui.isBooking
import com.daltalix.nativeapp.ui.itemSummary
import com.daltalix.nativeapp.ui.managementKey
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Returns null when the id is null or blank. Blank strings become null, and the display name falls
 * back from email to phone to "Klant". Missing counts become 0 and blank tags are dropped.
 */
fun CustomerProfileDto.toDomain(): CustomerProfile? {
    val safeId = id?.takeIf { it.isNotBlank() } ?: return null
    val safeName = displayName?.takeIf { it.isNotBlank() }
        ?: email?.takeIf { it.isNotBlank() }
        ?: phone?.takeIf { it.isNotBlank() }
        ?: "Klant"
    return CustomerProfile(
        id = safeId,
        displayName = safeName,
        email = email?.takeIf { it.isNotBlank() },
        phone = phone?.takeIf { it.isNotBlank() },
        address = address?.takeIf { it.isNotBlank() },
        status = status.toCustomerStatus(),
        tags = tags.orEmpty().filter { it.isNotBlank() },
        lastContactAt = lastContactAt,
        ordersCount = ordersCount ?: 0,
        bookingsCount = bookingsCount ?: 0,
        openItemsCount = openItemsCount ?: 0,
    )
}

/**
 * The title is required. Items without an id reuse their title as id, so two such items with the
 * same title share an id. A blank or null date label becomes "-" through toShortDate.
 */
fun CustomerTimelineItemDto.toDomain(): CustomerTimelineItem? {
    val safeTitle = title?.takeIf { it.isNotBlank() } ?: return null
    return CustomerTimelineItem(
        id = id?.takeIf { it.isNotBlank() } ?: safeTitle,
        type = type.toTimelineType(),
        title = safeTitle,
        subtitle = subtitle?.takeIf { it.isNotBlank() },
        dateLabel = dateLabel.toShortDate(),
        amountLabel = amountLabel?.takeIf { it.isNotBlank() },
        statusLabel = statusLabel?.takeIf { it.isNotBlank() },
    )
}

/**
 * The contact label prefers phone over email, the reverse of the display-name fallback.
 * openItemsLabel stays null unless the count is above zero.
 */
fun CustomerProfile.toUiModel(): CustomerProfileUiModel =
    CustomerProfileUiModel(
        id = id,
        displayName = displayName,
        contactLabel = phone?.takeIf { it.isNotBlank() } ?: email?.takeIf { it.isNotBlank() } ?: "Geen contact",
        addressLabel = address,
        status = status,
        statusLabel = status.label(),
        tags = tags,
        lastContactLabel = "Laatste contact: ${lastContactAt.toShortDate()}",
        ordersLabel = "Orders: $ordersCount",
        bookingsLabel = "Boekingen: $bookingsCount",
        openItemsLabel = openItemsCount.takeIf { it > 0 }?.let { "Open: $it" },
        raw = this,
    )

fun CustomerTimelineItem.toUiModel(): CustomerTimelineUiModel =
    CustomerTimelineUiModel(
        id = id,
        typeLabel = type.label(),
        title = title,
        subtitle = subtitle,
        dateLabel = dateLabel,
        amountLabel = amountLabel,
        statusLabel = statusLabel,
        raw = this,
    )

fun buildLocalCustomers(
    businessId: String,
    orders: List<Order>,
    conversations: List<Conversation>,
): List<CustomerProfile> {
    // The map keeps insertion order. The final sort is stable, so customers with equal
    // lastContactAt strings stay in first-seen order.
    val buckets = linkedMapOf<String, MutableCustomer>()

    // Email first, then phone digits, then name; otherwise a sequential fallback key.
    fun key(name: String?, email: String?, phone: String?): String {
        val emailKey = email?.takeIf { it.isNotBlank() }?.lowercase(Locale.US)
        if (emailKey != null) return emailKey
        // Only digits are kept, so "+597 123-4567" and "5971234567" share a bucket. A phone with
        // no digits yields null and falls through to the name.
        val phoneKey = phone?.takeIf { it.isNotBlank() }?.filter { it.isDigit() }?.takeIf { it.isNotBlank() }
        if (phoneKey != null) return phoneKey
        // The fallback key is reached only when a phone with no digits is the sole identifier. It
        // is numbered from the current bucket count.
        return name?.takeIf { it.isNotBlank() }?.lowercase(Locale.US) ?: "customer_${buckets.size + 1}"
    }

    orders.forEach { order ->
        val name = order.buyerName?.takeIf { it.isNotBlank() }
        val email = order.buyerEmail?.takeIf { it.isNotBlank() }
        val phone = order.buyerPhone?.takeIf { it.isNotBlank() }
        // Orders with no buyer identity at all are skipped rather than bucketed.
        if (name == null && email == null && phone == null) return@forEach
        val customerKey = key(name, email, phone)
        val bucket = buckets.getOrPut(customerKey) {
            MutableCustomer(
                id = "local_$customerKey",
                name = name,
                email = email,
                phone = phone,
                address = order.buyerAddress,
            )
        }
        // The first non-null value wins. Later orders for the same key only fill fields that are
        // still empty.
        bucket.name = bucket.name ?: name
        bucket.email = bucket.email ?: email
        bucket.phone = bucket.phone ?: phone
        bucket.address = bucket.address ?: order.buyerAddress
        bucket.lastContactAt = newestDate(bucket.lastContactAt, order.createdAt)
        if (order.isBooking()) {
            bucket.bookingsCount += 1
        } else {
            bucket.ordersCount += 1
        }
        // A null status is not in the closed set, so it counts as open, as does any unlisted
        // status.
        if (!order.status.isClosedStatus()) bucket.openItemsCount += 1
    }

    conversations.forEach { conversation ->
        val name = conversation.customerName?.takeIf { it.isNotBlank() }
        val email = conversation.customerEmail?.takeIf { it.isNotBlank() }
        if (name == null && email == null) return@forEach
        // Conversations carry no phone, so they key on email, else name. A conversation that has
        // only a name does not merge with an order bucket keyed by email or phone.
        val customerKey = key(name, email, null)
        val bucket = buckets.getOrPut(customerKey) {
            MutableCustomer(
                id = "local_$customerKey",
                name = name,
                email = email,
                phone = null,
                address = null,
            )
        }
        bucket.name = bucket.name ?: name
        bucket.email = bucket.email ?: email
        bucket.lastContactAt = newestDate(bucket.lastContactAt, conversation.lastMessageAt ?: conversation.updatedAt)
        // Unread messages count as open items, so a customer with unread messages becomes
        // FOLLOW_UP even without orders.
        if (conversation.unreadCount > 0) bucket.openItemsCount += conversation.unreadCount
    }

    // The sort uses the raw string, not the parsed date. Null dates become "" and go last. ISO
    // strings sort chronologically only when they share one format and offset.
    return buckets.values.map { bucket ->
        val status = when {
            bucket.openItemsCount > 0 -> CustomerStatus.FOLLOW_UP
            bucket.ordersCount + bucket.bookingsCount == 0 -> CustomerStatus.NEW
            bucket.lastContactAt.isRecentDate() -> CustomerStatus.ACTIVE
            else -> CustomerStatus.INACTIVE
        }
        CustomerProfile(
            id = bucket.id,
            displayName = bucket.name ?: bucket.email ?: bucket.phone ?: "Klant",
            email = bucket.email,
            phone = bucket.phone,
            address = bucket.address,
            status = status,
            tags = emptyList(),
            lastContactAt = bucket.lastContactAt,
            ordersCount = bucket.ordersCount,
            bookingsCount = bucket.bookingsCount,
            openItemsCount = bucket.openItemsCount,
        )
    }.sortedByDescending { it.lastContactAt ?: "" }
}

fun buildLocalTimeline(
    customer: CustomerProfile,
    orders: List<Order>,
    conversations: List<Conversation>,
): List<CustomerTimelineItem> {
    // displayName is never null in CustomerProfile here, so name matching always takes part, even
    // when the name came from the "Klant" fallback.
    val lookupKeys = listOfNotNull(customer.email, customer.phone, customer.displayName)
        .map { it.lowercase(Locale.US) }

    fun matches(value: String?): Boolean {
        val normalized = value?.lowercase(Locale.US) ?: return false
        // Matching is exact after lowercasing. Phone numbers are not reduced to digits here,
        // unlike the keys in buildLocalCustomers.
        return lookupKeys.any { it.isNotBlank() && normalized == it }
    }

    // Each entry keeps its raw date, so the list is ordered by time and not by its display text.
    val timeline = mutableListOf<Pair<String?, CustomerTimelineItem>>()
    // The amount uses the order currency or "SRD" and two decimals in US format, so 12.5 becomes
    // "SRD 12.50".
    orders
        .filter { matches(it.buyerEmail) || matches(it.buyerPhone) || matches(it.buyerName) }
        .forEach { order ->
            timeline += order.createdAt to CustomerTimelineItem(
                id = order.managementKey(),
                type = if (order.isBooking()) CustomerTimelineType.BOOKING else CustomerTimelineType.ORDER,
                title = if (order.isBooking()) "Boeking" else "Bestelling",
                subtitle = order.itemSummary(),
                dateLabel = order.createdAt.toShortDate(),
                amountLabel = order.totalAmount?.let { amount -> "${order.currency ?: "SRD"} ${"%.2f".format(Locale.US, amount)}" },
                statusLabel = order.displayStatus(),
            )
        }

    conversations
        .filter { matches(it.customerEmail) || matches(it.customerName) }
        .forEach { conversation ->
            timeline += (conversation.lastMessageAt ?: conversation.updatedAt) to CustomerTimelineItem(
                id = conversation.conversationUid,
                type = CustomerTimelineType.MESSAGE,
                title = "Gesprek",
                subtitle = conversation.conversationType?.replace('_', ' '),
                dateLabel = conversation.displayTimestamp() ?: "-",
                statusLabel = conversation.unreadCount.takeIf { it > 0 }?.let { "$it ongelezen" },
            )
        }

    // Entries whose date is null or unparseable get a null sort key. These sort after all dated
    // entries and keep their insertion order among themselves.
    return timeline.sortedByDescending { it.first?.parseDate() }.map { it.second }
}

fun String?.toCustomerStatus(): CustomerStatus {
    // Input is trimmed and lowercased. Unknown or null values map to ACTIVE.
    return when (this?.trim()?.lowercase(Locale.US)) {
        "new", "nieuw" -> CustomerStatus.NEW
        "inactive", "inactief" -> CustomerStatus.INACTIVE
        "follow-up", "follow_up", "opvolgen" -> CustomerStatus.FOLLOW_UP
        else -> CustomerStatus.ACTIVE
    }
}

fun CustomerStatus.label(): String = when (this) {
    CustomerStatus.NEW -> "Nieuw"
    CustomerStatus.ACTIVE -> "Actief"
    CustomerStatus.INACTIVE -> "Inactief"
    CustomerStatus.FOLLOW_UP -> "Opvolgen"
}

/**
 * Unknown or null types map to ORDER.
 */
private fun String?.toTimelineType(): CustomerTimelineType {
    return when (this?.trim()?.lowercase(Locale.US)) {
        "booking", "boeking" -> CustomerTimelineType.BOOKING
        "conversation", "message", "bericht" -> CustomerTimelineType.MESSAGE
        "appointment", "afspraak" -> CustomerTimelineType.APPOINTMENT
        "note", "notitie" -> CustomerTimelineType.NOTE
        else -> CustomerTimelineType.ORDER
    }
}

private fun CustomerTimelineType.label(): String = when (this) {
    CustomerTimelineType.ORDER -> "Order"
    CustomerTimelineType.BOOKING -> "Boeking"
    CustomerTimelineType.MESSAGE -> "Bericht"
    CustomerTimelineType.APPOINTMENT -> "Afspraak"
    CustomerTimelineType.NOTE -> "Notitie"
}

fun String?.toShortDate(): String {
    val value = this?.takeIf { it.isNotBlank() } ?: return "-"
    // Unparseable text keeps only its part before the first 'T', then before the first space, so
    // some unparsed strings still show just their date part.
    val parsed = value.parseDate() ?: return value.substringBefore("T").substringBefore(" ")
    // Formats as day and abbreviated month with the Dutch locale.
    return parsed.format(DateTimeFormatter.ofPattern("d MMM", Locale("nl")))
}

/**
 * If the first date cannot be parsed, the second is returned even when it is unparseable too.
 * Equal dates or an unparseable second keep the first.
 */
private fun newestDate(first: String?, second: String?): String? {
    if (first.isNullOrBlank()) return second
    if (second.isNullOrBlank()) return first
    val firstDate = first.parseDate() ?: return second
    val secondDate = second.parseDate()
    return if (secondDate != null && secondDate.isAfter(firstDate)) second else first
}

private fun String?.isClosedStatus(): Boolean {
    // Matches whole values after lowercasing only, without trimming, so " paid" counts as open.
    return this?.lowercase(Locale.US) in setOf("completed", "paid", "cancelled", "canceled", "refunded", "afgerond", "geannuleerd")
}

private fun String?.isRecentDate(): Boolean {
    val date = this?.parseDate() ?: return false
    // Compares against the device clock with a 45-day window. Offsets are dropped during parsing,
    // so the times compared are wall-clock values.
    return date.isAfter(LocalDateTime.now().minusDays(45))
}

/**
 * Tries three shapes in turn: ISO with an offset, ISO local time with fractional seconds cut off,
 * then "yyyy-MM-dd HH:mm:ss" with 'T' turned into a space. Each return inside the inline
 * runCatching exits parseDate on the first success, and each failure is swallowed.
 */
private fun String.parseDate(): LocalDateTime? {
    val raw = trim()
    // The offset is discarded, not converted, so the result keeps the wall-clock time written in
    // the string.
    runCatching { return OffsetDateTime.parse(raw).toLocalDateTime() }
    runCatching { return LocalDateTime.parse(raw.substringBefore("."), DateTimeFormatter.ISO_LOCAL_DATE_TIME) }
    runCatching {
        return LocalDateTime.parse(
            raw.replace("T", " ").substringBefore("."),
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US),
        )
    }
    return null
}
