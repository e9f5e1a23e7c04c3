/**
 * Stand-in for the app's backend: creating a business (eligibility, plan catalog), subscription
 * and billing, the business profile, deletion with its freeze, and revenue figures computed from
 * the stored orders. Billing stays unpaid here: nothing in this folder turns a paid plan active.
 */
package com.daltalix.stubs

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeParseException
import java.util.Locale
import kotlin.math.roundToInt

private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private val RECEIVED = setOf("paid", "completed")
private val PENDING = setOf("pending", "confirmed", "in_progress")
private val PERIOD_DAYS = mapOf("week" to 7L, "month" to 30L, "year" to 365L)
private const val TOP_ITEMS = 5

private fun Call.cycle(key: String): String? = str(key)?.takeIf { it in setOf("month", "year") }

private fun Business.nextAction(): String? {
    val invoice = openInvoice
    val handling = invoice?.handling
    return when {
        subscriptionStatus == "active" && (planTier != "middel" || verified) -> "active"
        invoice?.report?.status == "submitted" -> "wait_for_review"
        invoice != null && handling == null -> "choose_handling"
        handling?.status == "pending_contact" -> "wait_for_contact"
        handling?.status in setOf("awaiting_payment", "contacted", "rejected") -> "report_payment"
        planTier == "middel" && !verified -> "complete_verification"
        else -> null
    }
}

private fun Call.profileJson(business: Business): Map<String, Any?> {
    val plan = planFor(business.planTier)
    return mapOf(
        "id" to business.id, "business_uid" to business.uid, "naam" to business.name, "type" to business.type,
        "foto_url" to business.photo, "beschrijving" to business.description, "adres" to business.address.orEmpty(),
        "telefoonnummer" to business.phone.orEmpty(), "email" to business.email.orEmpty(), "website" to business.website.orEmpty(),
        "openingstijden" to business.openingHours.orEmpty(), "plan_tier" to business.planTier, "plan_label" to plan?.label,
        "subscription_status" to business.subscriptionStatus, "billing_cycle" to business.billingCycle,
        "verification_status" to business.verificationStatus.orEmpty(),
        "supports_business_media" to (business.planTier != "gratis"), "can_upload_business_photo" to !business.frozen,
        "starter_media_message" to "Extra bedrijfsmedia horen bij Ondernemer en Professional.".takeIf { business.planTier == "gratis" },
        "professional_activation_message" to "Professional wordt actief na betaling en verificatie."
            .takeIf { business.planTier == "middel" && business.nextAction() != "active" },
        "preview_url" to "${baseUrl}business.php?id=${business.id}",
    )
}

private fun deletionJson(business: Business) = mapOf(
    "business_id" to business.id, "business_uid" to business.uid, "business_name" to business.name,
    "deletion_status" to if (business.frozen) "pending_deletion" else "none", "is_frozen" to business.frozen,
    "deletion_requested_at" to business.deletionRequestedAt.iso(), "deletion_scheduled_at" to business.deletionScheduledAt.iso(),
    "remaining_days" to business.remainingDays, "can_cancel" to business.frozen, "reason" to business.deletionReason,
    "counts_as_active_free_business" to (business.planTier == "gratis" && !business.frozen), "plan_tier" to business.planTier,
)

/** Totals of one currency's orders: everything but cancelled and refunded ones counts. */
private class Totals(orders: List<Order>) {
    val counted = orders.filter { it.status in RECEIVED || it.status in PENDING }
    val received = counted.filter { it.status in RECEIVED }.sumOf { it.total }
    val pending = counted.filter { it.status in PENDING }.sumOf { it.total }
    val total = received + pending
}

private fun growth(current: Double, previous: Double?): Double? =
    previous?.takeIf { it > 0 }?.let { ((current - it) / it * 100 * 10).roundToInt() / 10.0 }

fun businessRoutes(): Map<String, Handler> = mapOf(
    on("GET api/business/create/eligibility") {
        val free = store.activeFreeBusiness(user())
        ok("data" to mapOf(
            "can_create_business" to true,
            "has_active_free_business" to (free != null),
            "active_free_business" to free?.let { mapOf("id" to it.id, "business_uid" to it.uid, "name" to it.name) },
            "can_create_free_business" to (free == null),
            "can_create_paid_business" to true,
            "message" to free?.let { "Je hebt al een gratis onderneming (${it.name}). Kies een betaald pakket of upgrade die onderneming." },
        ))
    },
    on("GET api/plans/catalog") {
        val free = optionalUser()?.let { store.activeFreeBusiness(it) }
        ok("data" to mapOf(
            "plans" to PLANS.map { plan ->
                val blocked = plan.tier == "gratis" && free != null
                mapOf(
                    "package_key" to plan.tier, "name" to plan.label, "price_month" to plan.priceMonth.toDouble(),
                    "price_year" to plan.priceYear.toDouble(), "currency" to "SRD", "can_select" to !blocked,
                    "disabled_reason" to "Je hebt al een gratis onderneming.".takeIf { blocked },
                    "requires_verification" to (plan.tier == "middel"), "requires_payment" to (plan.priceMonth > 0),
                    "item_limit" to plan.maxItems, "features" to listOf("Maximaal ${plan.maxItems} producten of diensten"),
                )
            },
            "billing_cycles" to listOf("month", "year"),
        ))
    },
    on("POST api/business/create") {
        val user = user()
        val form = obj("business") ?: fail(422, "Bedrijfsgegevens ontbreken.")
        fun field(key: String) = form.get(key)?.takeUnless { it.isJsonNull }?.asString?.trim()?.ifEmpty { null }
        val plan = planFor(str("package"))
        checkFields(buildMap {
            listOf("name" to "Vul de naam in.", "type" to "Kies een type.", "description" to "Vul een beschrijving in.",
                "phone" to "Vul een telefoonnummer in.", "district" to "Kies een district.")
                .forEach { (key, message) -> if (field(key) == null) put(key, message) }
            field("email")?.let { if (!emailPattern.matches(it)) put("email", "Vul een geldig e-mailadres in.") }
            if (cycle("billing") == null) put("billing_cycle", "Kies maand of jaar.")
            if (bool("accepted_terms") != true) put("accepted_terms", "Accepteer de voorwaarden.")
            if (bool("accepted_privacy") != true) put("accepted_privacy", "Accepteer de privacyverklaring.")
        })
        if (plan == null) fail(422, "Kies een geldig pakket.", mapOf("selected_package" to "Kies een geldig pakket."), "invalid_plan")
        if (plan.tier == "gratis" && store.activeFreeBusiness(user) != null) {
            fail(409, "Je hebt al een actieve gratis onderneming.", code = "active_free_business_exists")
        }
        val business = store.addBusiness(user, field("name")!!, field("type")!!, plan.tier, cycle("billing")!!).apply {
            description = field("description")!!; phone = field("phone"); whatsapp = field("whatsapp"); email = field("email")
            district = field("district"); address = field("address"); openingHours = field("opening_hours"); website = field("website_or_social")
        }
        ok("message" to "Je onderneming is aangemaakt.", "data" to mapOf(
            "business_id" to business.id, "business_uid" to business.uid, "status" to "active", "plan_tier" to business.planTier,
            "subscription_status" to business.subscriptionStatus, "requires_payment" to (business.openInvoice != null),
            "requires_verification" to (plan.tier == "middel"), "payment_request_id" to business.openInvoice?.uid,
            "next_action" to when (plan.tier) { "gratis" -> "open_dashboard"; "klein" -> "open_billing"; else -> "open_billing_or_verification" },
        ))
    },
    on("GET api/businesses/subscription.php") { ok("subscription" to subscriptionJson(ownBusiness())) },
    on("POST api/businesses/upgrade-request.php") {
        val business = ownBusiness()
        val plan = planFor(str("selected_plan"))?.takeIf { it.priceMonth > 0 }
            ?: fail(422, "Kies een betaald pakket.", mapOf("selected_plan" to "Kies een betaald pakket."), "invalid_plan")
        val cycle = cycle("billing_cycle") ?: fail(422, "Kies maand of jaar.", mapOf("billing_cycle" to "Kies maand of jaar."))
        if (business.frozen) fail(423, "Deze onderneming is bevroren.", code = "business_frozen")
        val invoice = store.requestPlan(business, plan, cycle)
        ok("message" to "Upgrade naar ${plan.label} in afwachting van betaling.",
            "payment_request" to paymentRequestJson(business, invoice), "subscription" to subscriptionJson(business))
    },
    on("GET api/billing/status.php") {
        val business = ownBusiness()
        val invoice = business.openInvoice ?: business.invoices.lastOrNull()
        ok("data" to mapOf(
            "business" to mapOf("id" to business.id, "name" to business.name, "plan_tier" to business.planTier,
                "subscription_status" to business.subscriptionStatus, "billing_cycle" to business.billingCycle,
                "verification_status" to business.verificationStatus, "subscription_expires_at" to business.expiresAt().iso()),
            "invoice" to invoice?.let {
                mapOf("id" to it.id, "invoice_number" to it.uid, "amount" to it.amount.toDouble(), "currency" to "SRD", "status" to it.status,
                    "created_at" to it.createdAt.iso(), "expires_at" to it.createdAt.plus(Duration.ofDays(7)).iso(), "target_plan" to it.plan)
            },
            "handling_request" to invoice?.handling?.let {
                mapOf("id" to it.id, "request_uid" to it.uid, "handling_method" to it.method, "status" to it.status, "created_at" to it.createdAt.iso())
            },
            "payment_report" to invoice?.report?.let {
                mapOf("report_uid" to it.uid, "status" to it.status, "payment_date" to it.date, "payment_method" to it.method,
                    "payment_reference" to it.reference, "has_proof" to it.hasProof)
            },
            "next_action" to business.nextAction(),
            "professional_checklist" to mapOf("required" to (business.planTier == "middel"), "payment_confirmed" to (invoice?.status == "paid"),
                "document_uploaded" to false, "verification_approved" to business.verified),
        ))
    },
    on("POST api/billing/handling-request.php") {
        val business = ownBusiness()
        val invoice = business.openInvoice?.takeIf { it.id.toString() == str("invoice_id") }
            ?: fail(409, "Er is geen openstaande factuur.", code = "no_open_invoice")
        if (invoice.handling != null) fail(409, "Er bestaat al een aanvraag voor deze factuur.", code = "duplicate_request")
        val method = str("handling_method")?.takeIf { it in setOf("cash", "bank_transfer") }
            ?: fail(422, "Kies kas of bank.", mapOf("handling_method" to "Kies kas of bank."))
        invoice.handling = HandlingRequest(store.newId(), store.newUid("hr"), method, store.now())
        ok("message" to "Aanvraag ontvangen. We nemen binnen 48 uur contact met je op.")
    },
    on("POST api/billing/payment-report.php") {
        val business = ownBusiness()
        val key = header("Idempotency-Key") ?: fail(422, "Idempotency-Key ontbreekt.")
        val invoice = business.openInvoice?.takeIf { it.id.toString() == str("invoice_id") }
            ?: fail(409, "Er is geen openstaande factuur.", code = "no_open_invoice")
        val handling = invoice.handling?.takeIf { it.uid == str("handling_request_uid") }
            ?: fail(409, "Vraag eerst een betaalafhandeling aan.", code = "no_handling_request")
        if (invoice.report?.idempotencyKey == key) return@on ok("message" to "Betaling doorgegeven.")
        if (handling.status == "payment_reported") fail(409, "Je betaling is al doorgegeven.", code = "duplicate_request")
        if (handling.status !in setOf("awaiting_payment", "contacted", "rejected")) {
            fail(409, "Je kunt je betaling doorgeven zodra we contact met je hebben opgenomen.")
        }
        val date = try { LocalDate.parse(str("payment_date").orEmpty()) } catch (_: DateTimeParseException) { null }
        val proof = file
        checkFields(buildMap {
            if (date == null || date > LocalDate.now()) put("payment_date", "Kies een geldige betaaldatum.")
            if (str("payment_method") !in setOf("cash", "bank_transfer", "bank_deposit", "other")) put("payment_method", "Kies een betaalwijze.")
        })
        if (proof != null && proof.contentType?.let { it.startsWith("image/") || it == "application/pdf" } != true) {
            fail(422, "Dit betaalbewijs kan niet worden gebruikt.", mapOf("proof_file" to "Kies een afbeelding of pdf."), "invalid_file")
        }
        invoice.report = PaymentReport(store.newUid("rep"), key, date.toString(), str("payment_method")!!,
            str("payment_reference"), str("customer_note"), proof != null)
        handling.status = "payment_reported"
        invoice.status = "payment_reported"
        ok("message" to "Betaling doorgegeven. We controleren je betaling.")
    },
    on("GET api/dashboard/business-profile/") { ok("data" to profileJson(ownBusiness())) },
    on("POST api/dashboard/business-profile/update.php") {
        val business = ownBusiness()
        if (business.frozen) fail(423, "Deze onderneming is bevroren.", code = "business_frozen")
        checkFields(buildMap {
            if (str("naam") == null) put("naam", "Vul de naam in.")
            if (str("type") == null) put("type", "Vul het type in.")
            str("email")?.let { if (!emailPattern.matches(it)) put("email", "Vul een geldig e-mailadres in.") }
            str("website")?.let { if (!it.startsWith("http://") && !it.startsWith("https://")) put("website", "Begin de website met http:// of https://.") }
        })
        business.name = str("naam")!!; business.type = str("type")!!; business.description = str("beschrijving").orEmpty()
        business.address = str("adres"); business.phone = str("telefoonnummer"); business.email = str("email")
        business.website = str("website"); business.openingHours = str("openingstijden")
        ok("message" to "Profiel opgeslagen.", "data" to profileJson(business))
    },
    on("POST api/dashboard/business-profile/photo.php") {
        val business = ownBusiness()
        val photo = parts.firstOrNull { it.name == "foto" && it.fileName != null } ?: fail(422, "Kies een foto.", mapOf("foto" to "Kies een foto."))
        if (photo.contentType?.startsWith("image/") != true) fail(422, "Alleen afbeeldingen zijn toegestaan.", mapOf("foto" to "Alleen afbeeldingen zijn toegestaan."))
        business.photo = keep(photo)
        ok("message" to "Bedrijfsfoto bijgewerkt.", "foto_url" to business.photo, "data" to profileJson(business))
    },
    on("GET api/dashboard/business-delete/status.php") { ok("data" to deletionJson(ownBusiness())) },
    on("POST api/dashboard/business-delete/request.php") {
        val business = ownBusiness()
        if (business.frozen) fail(409, "Deze onderneming is al bevroren.", code = "business_frozen")
        checkFields(buildMap {
            if (!str("confirm_business_name").equals(business.name.trim(), ignoreCase = true)) put("confirm_business_name", "Typ de naam van je onderneming.")
            if (bool("understands_freeze") != true) put("understands_freeze", "Bevestig dat je onderneming bevroren wordt.")
        })
        business.deletionRequestedAt = store.now()
        business.deletionReason = str("reason")
        ok("message" to "Verwijdering aangevraagd.", "data" to deletionJson(business))
    },
    on("POST api/dashboard/business-delete/cancel.php") {
        val business = ownBusiness()
        if (!business.frozen) fail(409, "Er loopt geen verwijderingsaanvraag.")
        if (business.planTier == "gratis" && store.activeFreeBusiness(store.user(business.ownerId)) != null) {
            fail(409, "Je hebt al een actieve gratis onderneming.", code = "active_free_business_exists")
        }
        business.deletionRequestedAt = null
        business.deletionReason = null
        ok("message" to "Verwijdering geannuleerd.", "data" to deletionJson(business) + ("deletion_status" to "cancelled"))
    },
    on("GET api/me/revenue-stats.php") {
        val user = user()
        val businesses = if (str("business_id") != null) listOf(ownBusiness()) else store.businessesOf(user)
        val days = PERIOD_DAYS[str("period")]
        val now = store.now()
        val from: Instant? = days?.let { now.minus(Duration.ofDays(it)) }
        val all = store.orders.filter { order -> businesses.any { it.id == order.businessId } }
        val current = all.filter { from == null || it.createdAt > from }
        val previous = from?.let { start -> all.filter { it.createdAt <= start && it.createdAt > start.minus(Duration.ofDays(days)) } }
        val basic = listOf("SRD", "USD", "EUR").map { currency ->
            val totals = Totals(current.filter { it.currency == currency })
            val growth = growth(totals.total, previous?.let { p -> Totals(p.filter { it.currency == currency }).total })
            mapOf("currency" to currency, "total_revenue" to totals.total, "received_amount" to totals.received,
                "pending_amount" to totals.pending, "transaction_count" to totals.counted.size,
                "growth_label" to growth?.let { String.format(Locale.US, "%+.1f%%", it) },
                "growth_direction" to when { growth == null || growth == 0.0 -> "neutral"; growth > 0 -> "up"; else -> "down" })
        }
        val currency = str("currency")?.uppercase(Locale.US) ?: "SRD"
        val orders = current.filter { it.currency == currency }
        val totals = Totals(orders)
        val chartKey: (Order) -> String = { LocalDate.ofInstant(it.createdAt, ZoneOffset.UTC).toString().let { d -> if (days == null || days > 31) d.take(7) else d } }
        val advanced = mapOf(
            "currency" to currency, "total_revenue" to totals.total, "received_amount" to totals.received, "pending_amount" to totals.pending,
            "transaction_count" to totals.counted.size, "paid_count" to totals.counted.count { it.status in RECEIVED },
            "pending_count" to totals.counted.count { it.status in PENDING },
            "average_order_value" to if (totals.counted.isEmpty()) 0.0 else totals.total / totals.counted.size,
            "growth_percentage" to growth(totals.total, previous?.let { p -> Totals(p.filter { it.currency == currency }).total }),
            "status_breakdown" to orders.groupBy { it.status }.map { (status, group) -> mapOf("status" to status, "count" to group.size, "amount" to group.sumOf { it.total }) },
            "chart" to totals.counted.sortedBy { it.createdAt }.groupBy(chartKey).map { (label, group) ->
                val part = Totals(group)
                mapOf("label" to label, "total" to part.total, "received" to part.received, "pending" to part.pending)
            },
            "top_items" to totals.counted.flatMap { it.lines }.groupBy { it.title }
                .map { (title, lines) -> mapOf("title" to title, "quantity" to lines.sumOf { it.quantity }, "amount" to lines.sumOf { it.total }) }
                .sortedByDescending { it["amount"] as Double }.take(TOP_ITEMS),
            "pending_payments" to orders.filter { it.status in PENDING }.map {
                mapOf("id" to it.uid, "title" to it.lines.joinToString(", ") { line -> line.title }, "customer_name" to store.user(it.buyerId).fullName,
                    "amount" to it.total, "currency" to it.currency, "date" to it.createdAt.iso(), "status" to it.status)
            },
            "refunds_and_cancellations" to mapOf(
                "refunded_count" to orders.count { it.status == "refunded" }, "refunded_amount" to orders.filter { it.status == "refunded" }.sumOf { it.total },
                "cancelled_count" to orders.count { it.status == "cancelled" }, "cancelled_amount" to orders.filter { it.status == "cancelled" }.sumOf { it.total }),
        )
        ok("view" to (str("view") ?: "basic"), "period" to (str("period") ?: "all"), "selected_currency" to currency,
            "data" to mapOf("basic" to mapOf("currencies" to basic), "advanced" to advanced))
    },
)
