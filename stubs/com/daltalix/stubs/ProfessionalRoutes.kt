/**
 * Stand-in for the app's backend: the Professional tools of a business. Customers are derived
 * from the business's orders and conversations; notes and appointments are stored. Only a business
 * with an active, verified Professional plan gets in (403 otherwise).
 */
package com.daltalix.stubs

import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeParseException
import java.time.temporal.TemporalAdjusters
import java.util.Locale

private val NEW_CUSTOMER_AGE = Duration.ofDays(30)
private val INACTIVE_AFTER = Duration.ofDays(90)
private val APPOINTMENT_STATUSES = setOf("new", "confirmed", "active", "completed", "cancelled", "no_show", "follow_up")

private fun Call.professionalBusiness(): Business {
    val business = ownBusiness()
    if (business.planTier != "middel" || business.subscriptionStatus != "active" || !business.verified) {
        fail(403, "Deze functie hoort bij Professional.", code = "forbidden")
    }
    return business
}

private class Customer(val user: User, val orders: List<Order>, val conversations: List<Conversation>, val lastContact: Instant, val firstContact: Instant)

private fun StubStore.customers(business: Business): List<Customer> {
    val ids = (orders.filter { it.businessId == business.id }.map { it.buyerId } +
        conversations.filter { it.businessId == business.id }.map { it.customerId }).distinct()
    return ids.map { id ->
        val customerOrders = orders.filter { it.businessId == business.id && it.buyerId == id }
        val customerConversations = conversations.filter { it.businessId == business.id && it.customerId == id }
        val contacts = customerOrders.map { it.createdAt } + customerConversations.map { it.lastMessageAt ?: it.createdAt }
        Customer(user(id), customerOrders, customerConversations, contacts.max(), contacts.min())
    }
}

private fun StubStore.customerJson(business: Business, customer: Customer, now: Instant): Map<String, Any?> {
    val followUp = notes.any { it.businessId == business.id && it.customerId == customer.user.uid && it.followUpAt != null && !it.followUpDone }
    return mapOf(
        "id" to customer.user.uid, "display_name" to customer.user.fullName, "email" to customer.user.email,
        "phone" to customer.user.phone, "address" to customer.user.address,
        "status" to when {
            followUp -> "follow_up"
            Duration.between(customer.lastContact, now) > INACTIVE_AFTER -> "inactive"
            Duration.between(customer.firstContact, now) < NEW_CUSTOMER_AGE && customer.orders.size <= 1 -> "new"
            else -> "active"
        },
        "tags" to emptyList<String>(),
        "last_contact_at" to customer.lastContact.iso(),
        "orders_count" to customer.orders.count { !it.isBooking },
        "bookings_count" to customer.orders.count { it.isBooking },
        "open_items_count" to customer.orders.count { it.status in setOf("pending", "confirmed", "in_progress") },
    )
}

private fun Call.customer(business: Business): Customer =
    store.customers(business).firstOrNull { it.user.uid == str("customer_id") } ?: fail(404, "Klant niet gevonden.")

private fun noteJson(note: Note) = mapOf(
    "id" to note.id.toString(), "business_id" to note.businessId.toString(), "customer_id" to note.customerId,
    "customer_name" to note.customerName, "context_type" to note.contextType, "context_id" to note.contextId,
    "note_text" to note.text, "note_type" to note.type, "priority" to note.priority, "follow_up_at" to note.followUpAt,
    "is_follow_up_done" to note.followUpDone, "created_at" to note.createdAt.iso(), "updated_at" to note.updatedAt.iso(),
    "author_name" to note.authorName,
)

private fun StubStore.appointmentJson(appointment: Appointment): Map<String, Any?> {
    val customer = users.firstOrNull { it.uid == appointment.customerId }
    return mapOf(
        "id" to appointment.id.toString(), "source_type" to "appointment", "source_id" to appointment.id.toString(),
        "business_id" to appointment.businessId.toString(), "customer_id" to appointment.customerId,
        "customer_name" to appointment.customerName, "title" to appointment.title, "date" to appointment.date,
        "start_time" to appointment.startTime, "end_time" to appointment.endTime, "status" to appointment.status,
        "note" to appointment.note, "phone" to customer?.phone,
        "conversation_id" to conversations.firstOrNull { it.businessId == appointment.businessId && it.customerId == customer?.id }?.uid,
    )
}

/** One page of [all] by `page` and `per_page`, with the pagination object the app reads. */
private fun <T> Call.numbered(all: List<T>): Pair<List<T>, Map<String, Any?>> {
    val page = (str("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
    val perPage = (str("per_page")?.toIntOrNull() ?: DEFAULT_PAGE_SIZE).coerceIn(1, MAX_PAGE_SIZE)
    val items = all.drop((page - 1) * perPage).take(perPage)
    return items to mapOf("page" to page, "per_page" to perPage, "has_next" to (page * perPage < all.size), "total" to all.size)
}

private fun String.asDate(): LocalDate? = try { LocalDate.parse(take(10)) } catch (_: DateTimeParseException) { null }

private fun String.asTime(): LocalTime? = try { LocalTime.parse(this) } catch (_: DateTimeParseException) { null }

/** Fills [note] from the note form, which create and update share. */
private fun Call.applyNote(note: Note, business: Business) {
    checkFields(buildMap {
        if (str("note_text") == null) put("note_text", "Schrijf een notitie.")
        if (str("note_type") == null) put("note_type", "Kies een soort.")
        if (str("priority") !in setOf("low", "normal", "high")) put("priority", "Kies een prioriteit.")
        str("follow_up_at")?.let { if (it.asDate() == null) put("follow_up_at", "Kies een geldige datum.") }
    })
    note.customerId = str("customer_id")
    note.customerName = str("customer_name") ?: store.users.firstOrNull { it.uid == note.customerId }?.fullName
    note.contextType = str("context_type")
    note.contextId = str("context_id")
    note.text = str("note_text")!!
    note.type = str("note_type")!!
    note.priority = str("priority")!!
    note.followUpAt = str("follow_up_at")
    note.updatedAt = store.now()
    note.authorName = store.user(business.ownerId).fullName
}

private fun Call.ownNote(business: Business): Note =
    store.notes.firstOrNull { it.id.toString() == str("note_id") && it.businessId == business.id } ?: fail(404, "Notitie niet gevonden.")

fun professionalRoutes(): Map<String, Handler> = mapOf(
    on("GET api/professional.php?action=customers") {
        val business = professionalBusiness()
        val now = store.now()
        val q = str("q")?.lowercase()
        val list = store.customers(business).map { it to store.customerJson(business, it, now) }.filter { (customer, json) ->
            (q == null || listOfNotNull(customer.user.fullName, customer.user.email, customer.user.phone).any { it.lowercase().contains(q) }) &&
                (str("status") == null || json["status"] == str("status"))
        }
        val sorted = when (str("sort")) {
            "name" -> list.sortedBy { it.first.user.fullName.lowercase(Locale.ROOT) }
            "most_orders" -> list.sortedByDescending { it.first.orders.size }
            else -> list.sortedByDescending { it.first.lastContact }
        }
        val (page, pagination) = numbered(sorted.map { it.second })
        ok("data" to page, "pagination" to pagination)
    },
    on("GET api/professional.php?action=customer") {
        val business = professionalBusiness()
        ok("data" to store.customerJson(business, customer(business), store.now()))
    },
    on("GET api/professional.php?action=customer_timeline") {
        val business = professionalBusiness()
        val customer = customer(business)
        val entries = customer.orders.map {
            it.createdAt to mapOf("id" to it.uid, "type" to if (it.isBooking) "booking" else "order", "title" to it.lines.joinToString(", ") { line -> line.title },
                "subtitle" to "${it.lines.sumOf { line -> line.quantity }} stuks", "created_at" to it.createdAt.iso(),
                "amount_label" to String.format(Locale.US, "%s %.2f", it.currency, it.total), "status_label" to it.status)
        } + customer.conversations.map { conversation ->
            val last = store.messages.lastOrNull { it.conversation === conversation && !it.deleted }
            (conversation.lastMessageAt ?: conversation.createdAt) to mapOf("id" to conversation.uid, "type" to "conversation", "title" to "Gesprek",
                "subtitle" to last?.body, "created_at" to (conversation.lastMessageAt ?: conversation.createdAt).iso())
        } + store.appointments.filter { it.businessId == business.id && it.customerId == customer.user.uid }.map {
            it.createdAt to mapOf("id" to "apt_${it.id}", "type" to "appointment", "title" to it.title,
                "subtitle" to listOfNotNull(it.date, it.startTime).joinToString(" "), "created_at" to it.createdAt.iso(), "status_label" to it.status)
        } + store.notes.filter { it.businessId == business.id && it.customerId == customer.user.uid }.map {
            it.createdAt to mapOf("id" to "note_${it.id}", "type" to "note", "title" to it.text, "created_at" to it.createdAt.iso())
        }
        val (page, pagination) = numbered(entries.sortedByDescending { it.first }.map { it.second })
        ok("data" to page, "pagination" to pagination)
    },
    on("GET api/professional.php?action=customer_notes") {
        val business = professionalBusiness()
        val customer = customer(business)
        ok("data" to store.notes.filter { it.businessId == business.id && it.customerId == customer.user.uid }.sortedByDescending { it.updatedAt }.map(::noteJson))
    },
    on("GET api/professional.php?action=notes") {
        val business = professionalBusiness()
        val today = LocalDate.now(ZoneOffset.UTC)
        val weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        val q = str("q")?.lowercase()
        val list = store.notes.filter { note ->
            val followUp = note.followUpAt?.asDate()?.takeIf { !note.followUpDone }
            note.businessId == business.id &&
                (q == null || listOfNotNull(note.text, note.customerName).any { it.lowercase().contains(q) }) &&
                when (str("filter")) {
                    "follow_up" -> followUp != null
                    "today" -> followUp == today
                    "this_week" -> followUp != null && followUp >= weekStart && followUp < weekStart.plusDays(7)
                    "high" -> note.priority == "high"
                    else -> true
                }
        }.sortedByDescending { it.updatedAt }
        val (page, pagination) = numbered(list.map(::noteJson))
        ok("data" to page, "pagination" to pagination)
    },
    on("POST api/professional.php?action=notes") {
        val business = professionalBusiness()
        val note = Note(store.newId(), business.id, store.now())
        applyNote(note, business)
        store.notes += note
        ok("message" to "Notitie opgeslagen.", "data" to noteJson(note))
    },
    on("PATCH api/professional.php?action=note") {
        val business = professionalBusiness()
        val note = ownNote(business)
        applyNote(note, business)
        ok("message" to "Notitie bijgewerkt.", "data" to noteJson(note))
    },
    on("PATCH api/professional.php?action=note_follow_up") {
        val note = ownNote(professionalBusiness())
        note.followUpDone = bool("is_follow_up_done") ?: fail(422, "Geef aan of de opvolging klaar is.")
        note.updatedAt = store.now()
        ok("message" to "Opvolging bijgewerkt.", "data" to noteJson(note))
    },
    on("DELETE api/professional.php?action=note") {
        store.notes.remove(ownNote(professionalBusiness()))
        ok("message" to "Notitie verwijderd.")
    },
    on("GET api/professional.php?action=calendar_day") {
        val business = professionalBusiness()
        val date = str("date")?.asDate() ?: fail(422, "Kies een geldige datum.", mapOf("date" to "Kies een geldige datum."))
        ok("data" to store.appointments.filter { it.businessId == business.id && it.date == date.toString() }
            .sortedBy { it.startTime.orEmpty() }.map { store.appointmentJson(it) })
    },
    on("POST api/professional.php?action=appointment_create") {
        val business = professionalBusiness()
        val start = str("start_time")?.asTime()
        val end = str("end_time")?.asTime()
        checkFields(buildMap {
            if (str("title") == null) put("title", "Vul een titel in.")
            if (str("date")?.asDate() == null) put("date", "Kies een geldige datum.")
            if (str("start_time") != null && start == null) put("start_time", "Kies een geldige begintijd.")
            if (str("end_time") != null && (end == null || (start != null && end <= start))) put("end_time", "Kies een eindtijd na de begintijd.")
            if ((str("status") ?: "new") !in APPOINTMENT_STATUSES) put("status", "Onbekende status.")
        })
        val appointment = Appointment(store.newId(), business.id, store.now()).apply {
            customerId = str("customer_id")
            customerName = str("customer_name") ?: store.users.firstOrNull { it.uid == customerId }?.fullName
            title = str("title")!!; date = str("date")!!.asDate().toString()
            startTime = start?.toString(); endTime = end?.toString(); note = str("note"); status = str("status") ?: "new"
        }
        store.appointments += appointment
        ok("message" to "Afspraak opgeslagen.", "data" to store.appointmentJson(appointment))
    },
    on("PATCH api/professional.php?action=appointment_status") {
        val business = professionalBusiness()
        val appointment = store.appointments.firstOrNull { it.id.toString() == str("id") && it.businessId == business.id }
            ?: fail(404, "Afspraak niet gevonden.")
        appointment.status = str("status")?.takeIf { it in APPOINTMENT_STATUSES } ?: fail(422, "Onbekende status.", mapOf("status" to "Onbekende status."))
        ok("message" to "Status bijgewerkt.", "data" to store.appointmentJson(appointment))
    },
)
