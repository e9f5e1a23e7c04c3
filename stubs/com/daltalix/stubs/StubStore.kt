/**
 * Stand-in for the app's backend (the real server can't be had here): its in-memory store. Tests
 * and the start command put their data in through these classes and the store's methods, which the
 * HTTP handlers use as well. Nothing is kept beyond the process.
 */
package com.daltalix.stubs

import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

class User(
    val id: Long,
    val uid: String,
    var fullName: String,
    var email: String,
    var password: String,
    var phone: String? = null,
    var address: String? = null,
    var district: String? = null,
    var profilePhoto: String? = null,
    var emailVerified: Boolean = false,
) {
    var lastVerificationMailAt: Instant? = null
    var consent: Map<String, Any?>? = null
    val pushTokens = mutableListOf<Map<String, Any?>>()
}

class Business(
    val id: Long,
    val uid: String,
    val ownerId: Long,
    var name: String,
    var type: String,
    var description: String = "",
    var phone: String? = null,
    var whatsapp: String? = null,
    var email: String? = null,
    var district: String? = null,
    var address: String? = null,
    var openingHours: String? = null,
    var website: String? = null,
    var photo: String? = null,
    var planTier: String = "gratis",
    var billingCycle: String = "month",
    var subscriptionStatus: String = "active",
    var verificationStatus: String? = null,
    val createdAt: Instant = Instant.now(),
) {
    var subscriptionStartedAt: Instant? = createdAt
    var deletionRequestedAt: Instant? = null
    var deletionReason: String? = null
    val invoices = mutableListOf<Invoice>()
    val frozen get() = deletionRequestedAt != null
    val verified get() = verificationStatus in setOf("approved", "verified")
    val openInvoice get() = invoices.lastOrNull { it.status != "paid" && it.status != "cancelled" }
    val deletionScheduledAt get() = deletionRequestedAt?.plus(DELETION_DAYS, ChronoUnit.DAYS)
    val remainingDays get() = deletionScheduledAt?.let { ChronoUnit.DAYS.between(Instant.now(), it).coerceAtLeast(0) }
}

class Invoice(val id: Long, val uid: String, val plan: String, val cycle: String, val amount: Int, val createdAt: Instant) {
    var status = "pending"
    var handling: HandlingRequest? = null
    var report: PaymentReport? = null
}

class HandlingRequest(val id: Long, val uid: String, val method: String, val createdAt: Instant) {
    /** Staff contact the owner first; a test plays that part by setting "awaiting_payment" or "contacted". */
    var status = "pending_contact"
}

class PaymentReport(
    val uid: String,
    val idempotencyKey: String,
    val date: String,
    val method: String,
    val reference: String?,
    val note: String?,
    val hasProof: Boolean,
) {
    var status = "submitted"
}

class Item(
    val id: Long,
    val uid: String,
    val businessId: Long,
    var title: String,
    var price: Double,
    var currency: String = "SRD",
    var itemType: String = "product",
    var description: String = "",
    var imageUrl: String? = null,
    val createdAt: Instant = Instant.now(),
) {
    var productSector: String? = null
    var productCategory: String? = null
    var serviceSector: String? = null
    var serviceCategory: String? = null
    val likedBy = mutableSetOf<Long>()
}

class OrderLine(val item: Item, val quantity: Int) {
    val title = item.title
    val price = item.price
    val total get() = price * quantity
}

class Order(val id: Long, val uid: String, val buyerId: Long, val businessId: Long, val lines: List<OrderLine>, val createdAt: Instant) {
    var status = "pending"
    val total get() = lines.sumOf { it.total }
    val currency get() = lines.first().item.currency
    val isBooking get() = lines.all { it.item.itemType == "service" }
}

class Conversation(
    val id: Long,
    val uid: String,
    val businessId: Long,
    val customerId: Long,
    val type: String,
    val bookingUid: String?,
    val purchaseUid: String?,
    val createdAt: Instant,
) {
    var updatedAt: Instant = createdAt
    var lastMessageAt: Instant? = null
    val mutedBy = mutableSetOf<Long>()
    val blockedBy = mutableSetOf<Long>()
    val deletedAt = mutableMapOf<Long, Instant>()
    val readAt = mutableMapOf<Long, Instant>()
}

class Message(val id: Long, val uid: String, val conversation: Conversation, val senderId: Long, val body: String, val createdAt: Instant) {
    val attachments = mutableListOf<Map<String, Any?>>()
    var deleted = false
}

class Note(val id: Long, val businessId: Long, val createdAt: Instant) {
    var customerId: String? = null
    var customerName: String? = null
    var contextType: String? = null
    var contextId: String? = null
    var text = ""
    var type = "general"
    var priority = "normal"
    var followUpAt: String? = null
    var followUpDone = false
    var updatedAt: Instant = createdAt
    var authorName: String? = null
}

class Appointment(val id: Long, val businessId: Long, val createdAt: Instant) {
    var customerId: String? = null
    var customerName: String? = null
    var title = ""
    var date = ""
    var startTime: String? = null
    var endTime: String? = null
    var note: String? = null
    var status = "new"
}

/** What the version endpoint reports; a test or the start command sets it. */
class AppVersion(
    var versionCode: Int,
    var versionName: String,
    var minimumSupportedCode: Int = 0,
    var apkUrl: String? = null,
    var apkSha256: String? = null,
    var apkSizeBytes: Long? = null,
    var releaseNotes: List<String> = emptyList(),
)

class Upload(val fileName: String?, val contentType: String?, val bytes: ByteArray)

const val DELETION_DAYS = 30L

/** Plan tiers with their yearly/monthly prices and item limits; the paid ones need a payment first. */
class Plan(val tier: String, val label: String, val priceMonth: Int, val priceYear: Int, val maxItems: Int)

val PLANS = listOf(
    Plan("gratis", "Starter", 0, 0, 3),
    Plan("klein", "Ondernemer", 399, 3990, 10),
    Plan("middel", "Professional", 1499, 14990, 25),
)

fun planFor(tier: String?): Plan? = PLANS.firstOrNull { it.tier == tier?.trim()?.lowercase() }

class StubStore {
    private var nextId = 1L
    private var lastTime = Instant.EPOCH
    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, Long>()
    val businesses = mutableListOf<Business>()
    val items = mutableListOf<Item>()
    val orders = mutableListOf<Order>()
    val conversations = mutableListOf<Conversation>()
    val messages = mutableListOf<Message>()
    val notes = mutableListOf<Note>()
    val appointments = mutableListOf<Appointment>()
    val supportMessages = mutableListOf<Map<String, Any?>>()
    val anonymousConsents = mutableListOf<Map<String, Any?>>()
    val banners = mutableListOf<Map<String, Any?>>()
    val uploads = mutableMapOf<String, Upload>()
    var appVersion: AppVersion? = null

    @Synchronized
    fun reset() {
        listOf(users, businesses, items, orders, conversations, messages, notes, appointments,
            supportMessages, anonymousConsents, banners).forEach { it.clear() }
        tokens.clear()
        uploads.clear()
        appVersion = null
    }

    fun newId() = nextId++

    fun newUid(prefix: String) = prefix + "_" + UUID.randomUUID().toString().replace("-", "").take(12)

    /** Strictly increasing, so a `since` filter never misses a change made in the same millisecond. */
    fun now(): Instant {
        val current = Instant.now().truncatedTo(ChronoUnit.MILLIS)
        lastTime = if (current > lastTime) current else lastTime.plusMillis(1)
        return lastTime
    }

    fun user(id: Long) = users.first { it.id == id }
    fun business(id: Long) = businesses.first { it.id == id }
    fun businessesOf(user: User) = businesses.filter { it.ownerId == user.id }
    fun userByEmail(email: String) = users.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    @Synchronized
    fun addUser(email: String, password: String, fullName: String = email.substringBefore('@'), phone: String? = null, emailVerified: Boolean = true): User =
        User(newId(), newUid("usr"), fullName, email.trim(), password, phone, emailVerified = emailVerified).also { users += it }

    @Synchronized
    fun tokenFor(user: User): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = user.id }

    /**
     * A paid tier starts pending with an open invoice, as in the real flow; only a test may make
     * it active, by setting subscriptionStatus itself.
     */
    @Synchronized
    fun addBusiness(owner: User, name: String, type: String = "Winkel", planTier: String = "gratis", billingCycle: String = "month", photo: String? = null): Business {
        val plan = planFor(planTier) ?: PLANS.first()
        val business = Business(newId(), newUid("biz"), owner.id, name, type, photo = photo, createdAt = now())
        businesses += business
        if (plan.priceMonth > 0) requestPlan(business, plan, billingCycle)
        return business
    }

    fun requestPlan(business: Business, plan: Plan, cycle: String): Invoice {
        business.openInvoice?.status = "cancelled"
        business.planTier = plan.tier
        business.billingCycle = cycle
        business.subscriptionStatus = "pending"
        val amount = if (cycle == "year") plan.priceYear else plan.priceMonth
        return Invoice(newId(), newUid("inv"), plan.tier, cycle, amount, now()).also { business.invoices += it }
    }

    fun activeFreeBusiness(user: User) = businessesOf(user).firstOrNull { it.planTier == "gratis" && !it.frozen }

    @Synchronized
    fun addItem(business: Business, title: String, price: Double, currency: String = "SRD", itemType: String = "product", description: String = ""): Item =
        Item(newId(), newUid("prd"), business.id, title, price, currency, itemType, description, createdAt = now()).also { items += it }

    /** Checkout: one order per business, each visible to the buyer and to the business's owner. */
    @Synchronized
    fun placeOrder(buyer: User, lines: List<OrderLine>): List<Order> =
        lines.groupBy { it.item.businessId }.map { (businessId, group) ->
            Order(newId(), newUid("ord"), buyer.id, businessId, group, now()).also { orders += it }
        }

    @Synchronized
    fun startConversation(customer: User, business: Business, type: String = "general", bookingUid: String? = null, purchaseUid: String? = null): Conversation =
        conversations.firstOrNull {
            it.customerId == customer.id && it.businessId == business.id && it.type == type &&
                it.bookingUid == bookingUid && it.purchaseUid == purchaseUid
        } ?: Conversation(newId(), newUid("cnv"), business.id, customer.id, type, bookingUid, purchaseUid, now()).also { conversations += it }

    @Synchronized
    fun addMessage(conversation: Conversation, sender: User, body: String): Message {
        val message = Message(newId(), newUid("msg"), conversation, sender.id, body, now())
        messages += message
        conversation.lastMessageAt = message.createdAt
        conversation.updatedAt = message.createdAt
        conversation.readAt[sender.id] = message.createdAt
        return message
    }
}
