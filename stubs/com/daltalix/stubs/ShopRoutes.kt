/**
 * Stand-in for the app's backend: businesses, featured entrepreneurs, shop items (search, paging,
 * likes, create/update/delete), checkout and orders.
 */
package com.daltalix.stubs

import java.time.Duration
import java.util.Locale
import kotlin.random.Random

const val DEFAULT_PAGE_SIZE = 20
const val MAX_PAGE_SIZE = 100
const val FEATURED_REFRESH_SECONDS = 7200L
private val NEW_FEATURED_AGE = Duration.ofDays(14)
private val CURRENCIES = setOf("SRD", "USD", "EUR")
private val ORDER_STATUSES = setOf("pending", "confirmed", "booked", "in_progress", "paid", "completed", "cancelled", "refunded")

private fun StubStore.findItem(key: String?): Item? = key?.let { items.firstOrNull { item -> item.id.toString() == key || item.uid == key } }

private fun Call.ownItem(): Item {
    val user = user()
    val item = store.findItem(str("id")) ?: store.findItem(str("product_uid")) ?: fail(404, "Item niet gevonden.")
    if (store.business(item.businessId).ownerId != user.id) fail(404, "Item niet gevonden.")
    return item
}

/** Reads and checks the item form's fields (create and update send the same parts) into [item]. */
private fun Call.applyItemForm(item: Item) {
    val price = str("price")?.replace(',', '.')?.toDoubleOrNull()
    val currency = str("currency")?.uppercase(Locale.US)
    val type = str("item_type")?.lowercase(Locale.US)
    checkFields(buildMap {
        if (str("title") == null) put("title", "Vul een titel in.")
        if (price == null || price < 0) put("price", "Vul een geldige prijs in.")
        if (currency !in CURRENCIES) put("currency", "Kies SRD, USD of EUR.")
        if (type !in setOf("product", "service")) put("item_type", "Kies product of dienst.")
        file?.takeIf { it.contentType?.startsWith("image/") != true }?.let { put("image", "Alleen afbeeldingen zijn toegestaan.") }
    })
    item.title = str("title")!!
    item.description = str("description").orEmpty()
    item.price = price!!
    item.currency = currency!!
    item.itemType = type!!
    item.productSector = str("product_sector")
    item.productCategory = str("product_category")
    item.serviceSector = str("service_sector")
    item.serviceCategory = str("service_category")
    file?.let { item.imageUrl = keep(it) }
}

private fun <T> Call.page(all: List<T>): Pair<List<T>, Map<String, Any?>> {
    val offset = str("cursor")?.toIntOrNull()?.coerceAtLeast(0) ?: 0
    val limit = (str("limit")?.toIntOrNull() ?: DEFAULT_PAGE_SIZE).coerceIn(1, MAX_PAGE_SIZE)
    val page = all.drop(offset).take(limit)
    val next = offset + page.size
    return page to mapOf("next_cursor" to next.takeIf { it < all.size }?.toString(), "has_next" to (next < all.size), "limit" to limit)
}

fun shopRoutes(): Map<String, Handler> = mapOf(
    on("GET businesses.php") {
        val viewer = optionalUser()
        val visible = store.businesses.filter { !it.frozen || it.ownerId == viewer?.id }.sortedByDescending { it.createdAt }.map { store.businessJson(it) }
        ok("count" to visible.size, "items" to visible, "banners" to store.banners)
    },
    on("GET business.php") {
        val id = str("id")
        val business = store.businesses.firstOrNull { it.id.toString() == id || it.uid == id } ?: fail(404, "Onderneming niet gevonden.")
        ok("business" to store.businessJson(business))
    },
    on("GET home.php") { ok("banners" to store.banners) },
    on("GET api/featured-entrepreneurs.php") {
        val now = store.now()
        val featured = store.businesses.filter { !it.frozen && !it.photo.isNullOrBlank() }.sortedByDescending { it.createdAt }.map {
            mapOf(
                "id" to it.id.toString(), "business_uid" to it.uid, "business_name" to it.name, "category" to it.type,
                "profile_image" to it.photo, "status" to "active", "verification_status" to it.verificationStatus,
                "is_verified" to it.verified, "is_new_featured" to (Duration.between(it.createdAt, now) < NEW_FEATURED_AGE),
                "created_at" to it.createdAt.iso(),
            )
        }
        ok("rotation_slot" to (now.epochSecond / FEATURED_REFRESH_SECONDS).toString(), "refresh_after_seconds" to FEATURED_REFRESH_SECONDS, "data" to featured)
    },
    on("GET shop/items.php") {
        val viewer = optionalUser()
        val q = str("q")?.lowercase()
        val businessId = str("business_id")
        var found = store.items.filter { item ->
            val business = store.business(item.businessId)
            (!business.frozen || business.ownerId == viewer?.id) &&
                (q == null || listOf(item.title, item.description, business.name).any { it.lowercase().contains(q) }) &&
                (str("type") == null || item.itemType == str("type")) &&
                (str("category") == null || listOf(item.productCategory, item.serviceCategory, item.productSector, item.serviceSector)
                    .any { it.equals(str("category"), ignoreCase = true) }) &&
                (businessId == null || business.id.toString() == businessId || business.uid == businessId)
        }
        if (bool("liked") == true) found = found.filter { user().id in it.likedBy }
        found = if (str("sort") == "random") {
            found.sortedBy { it.id }.shuffled(Random(str("seed").orEmpty().hashCode()))
        } else {
            found.sortedByDescending { it.createdAt }
        }
        val (page, pagination) = page(found)
        ok("count" to page.size, "items" to page.map { store.itemJson(it, viewer) }, "pagination" to pagination)
    },
    on("GET shop/item.php") {
        val item = store.findItem(str("id")) ?: fail(404, "Item niet gevonden.")
        ok("item" to store.itemJson(item, optionalUser()))
    },
    on("POST shop/create_item.php") {
        val user = user()
        val business = if (str("business_id") != null) ownBusiness() else store.businessesOf(user).firstOrNull()
            ?: fail(422, "Maak eerst een onderneming aan.", mapOf("business_id" to "Maak eerst een onderneming aan."))
        if (business.frozen) fail(423, "Deze onderneming is bevroren.", code = "business_frozen")
        val limit = (planFor(business.planTier) ?: PLANS.first()).maxItems
        if (store.items.count { it.businessId == business.id } >= limit) fail(403, "Je pakket staat maximaal $limit items toe.")
        val item = Item(store.newId(), store.newUid("prd"), business.id, "", 0.0, createdAt = store.now())
        applyItemForm(item)
        store.items += item
        ok("message" to "Item toegevoegd.", "item" to store.itemJson(item, user))
    },
    on("POST shop/update_item.php") {
        val item = ownItem()
        applyItemForm(item)
        ok("message" to "Item bijgewerkt.", "item" to store.itemJson(item, user()))
    },
    on("POST shop/delete_item.php") {
        store.items.remove(ownItem())
        ok("message" to "Item verwijderd.")
    },
    on("POST shop/item_like.php") {
        val user = user()
        val item = store.findItem(str("item_id")) ?: store.findItem(str("product_uid")) ?: fail(404, "Item niet gevonden.")
        val liked = bool("liked") ?: fail(422, "Geef aan of je het item leuk vindt.", mapOf("liked" to "Verplicht."))
        if (liked) item.likedBy += user.id else item.likedBy -= user.id
        ok("item_id" to item.id.toString(), "product_uid" to item.uid, "liked" to liked, "likes_count" to item.likedBy.size)
    },
    on("POST cart/checkout.php") {
        val buyer = user()
        val requested = json.getAsJsonArray("items")?.map { it.asJsonObject }.orEmpty()
        if (requested.isEmpty()) fail(422, "Je winkelwagen is leeg.", mapOf("items" to "Je winkelwagen is leeg."))
        val lines = requested.map { line ->
            fun key(name: String) = line.get(name)?.takeUnless { it.isJsonNull }?.asString
            val item = listOf("product_uid", "item_id", "id", "product_id").firstNotNullOfOrNull { store.findItem(key(it)) }
                ?: fail(404, "Item niet gevonden.")
            val quantity = line.get("quantity")?.asInt ?: 0
            if (quantity < 1) fail(422, "Kies een aantal van minstens 1.", mapOf("quantity" to "Minstens 1."))
            val business = store.business(item.businessId)
            if (business.ownerId == buyer.id) fail(422, "Je kunt niet bij je eigen onderneming bestellen.")
            if (business.frozen) fail(423, "${business.name} neemt nu geen bestellingen aan.", code = "business_frozen")
            OrderLine(item, quantity)
        }
        val orders = store.placeOrder(buyer, lines)
        ok(
            "message" to if (orders.size > 1) "Je bestelling is verdeeld over ${orders.size} ondernemingen." else "Je bestelling is geplaatst.",
            "order_uid" to orders.first().uid,
            "contact" to mapOf("name" to buyer.fullName, "email" to buyer.email, "phone" to buyer.phone),
            "orders" to orders.flatMap { order ->
                order.lines.map { line ->
                    mapOf(
                        "purchase_uid" to order.uid, "item_id" to line.item.id.toString(), "item_title" to line.title,
                        "quantity" to line.quantity, "unit_price" to line.price, "total_amount" to line.total,
                        "currency" to line.item.currency, "status" to order.status,
                        "business_id" to order.businessId.toString(), "business_name" to store.business(order.businessId).name,
                    )
                }
            },
            "summary" to mapOf(
                "totals_by_currency" to lines.groupBy { it.item.currency }.map { (currency, group) -> mapOf("currency" to currency, "total" to group.sumOf { it.total }) },
                "business_count" to orders.size,
                "order_count" to orders.size,
            ),
        )
    },
    on("GET orders.php") {
        val user = user()
        val own = store.businessesOf(user).map { it.id }.toSet()
        val found = if (str("role") == "seller") store.orders.filter { it.businessId in own } else store.orders.filter { it.buyerId == user.id }
        val list = found.sortedByDescending { it.createdAt }.map { store.orderJson(it) }
        ok("count" to list.size, "items" to list)
    },
    on("POST shop/order.php") {
        val user = user()
        val order = store.orders.firstOrNull { it.uid == str("order_uid") || it.id.toString() == str("order_id") } ?: fail(404, "Bestelling niet gevonden.")
        val status = str("status")?.lowercase() ?: ""
        if (status !in ORDER_STATUSES) fail(422, "Onbekende status.", mapOf("status" to "Onbekende status."))
        val isSeller = store.business(order.businessId).ownerId == user.id
        // A buyer may only cancel an order that the seller hasn't taken up yet.
        val buyerCancels = order.buyerId == user.id && status == "cancelled" && order.status == "pending"
        if (!isSeller && !buyerCancels) fail(403, "Je mag de status van deze bestelling niet wijzigen.")
        order.status = status
        ok("message" to "Orderstatus bijgewerkt.")
    },
)
