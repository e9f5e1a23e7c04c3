/**
 * Stand-in for the app's backend: the JSON shapes of its records, under the keys that the app's
 * models read. Where a model accepts alternate keys only one of them is written, since Gson keeps
 * the last one it reads.
 */
package com.daltalix.stubs

import java.time.Instant
import java.time.temporal.ChronoUnit

fun Instant?.iso(): String? = this?.toString()

fun StubStore.userJson(user: User): Map<String, Any?> {
    val owned = businessesOf(user).map { businessJson(it) }
    return mapOf(
        "id" to user.id.toString(),
        "user_uid" to user.uid,
        "account_type" to if (owned.isEmpty()) "customer" else "business",
        "full_name" to user.fullName,
        "email" to user.email,
        "phone" to user.phone,
        "profile_photo" to user.profilePhoto,
        "has_business" to owned.isNotEmpty(),
        "email_verified" to user.emailVerified,
        "primary_business" to owned.firstOrNull(),
        "businesses" to owned,
    )
}

fun StubStore.businessJson(business: Business): Map<String, Any?> = mapOf(
    "id" to business.id.toString(),
    "business_uid" to business.uid,
    "user_uid" to user(business.ownerId).uid,
    "name" to business.name,
    "type" to business.type,
    "photo" to business.photo,
    "status" to if (business.frozen) "frozen" else "active",
    "description" to business.description,
    "address" to business.address,
    "phone" to business.phone,
    "email" to business.email,
    "website" to business.website,
    "opening_hours" to business.openingHours,
    "plan_tier" to business.planTier,
    "subscription_status" to business.subscriptionStatus,
    "billing_cycle" to business.billingCycle,
    "subscription_started_at" to business.subscriptionStartedAt.iso(),
    "subscription_expires_at" to business.expiresAt().iso(),
    "next_invoice_at" to business.expiresAt().iso(),
    "is_public_visible" to !business.frozen,
    "is_verified" to business.verified,
    "verification_status" to business.verificationStatus,
    "deletion_status" to if (business.frozen) "pending_deletion" else "none",
    "is_frozen" to business.frozen,
    "deletion_requested_at" to business.deletionRequestedAt.iso(),
    "deletion_scheduled_at" to business.deletionScheduledAt.iso(),
    "remaining_days" to business.remainingDays,
    "can_cancel_deletion" to business.frozen,
    "deletion_reason" to business.deletionReason,
    "active_invoice" to business.openInvoice?.let { paymentRequestJson(business, it) },
    "created_at" to business.createdAt.iso(),
)

/** A paid subscription runs a month or a year from its start; a free one never expires. */
fun Business.expiresAt(): Instant? = subscriptionStartedAt?.takeIf { planTier != "gratis" && subscriptionStatus == "active" }
    ?.plus(if (billingCycle == "year") 365 else 30, ChronoUnit.DAYS)

fun paymentRequestJson(business: Business, invoice: Invoice) = mapOf(
    "invoice_uid" to invoice.uid,
    "business_id" to business.id,
    "business_name" to business.name,
    "target_plan" to invoice.plan,
    "target_plan_label" to planFor(invoice.plan)?.label,
    "billing_cycle" to invoice.cycle,
    "amount" to invoice.amount,
    "currency" to "SRD",
    "status" to invoice.status,
    "payment_method" to invoice.handling?.method,
    "created_at" to invoice.createdAt.iso(),
    "due_at" to invoice.createdAt.plus(7, ChronoUnit.DAYS).iso(),
)

fun subscriptionJson(business: Business) = mapOf(
    "business_id" to business.id,
    "plan_tier" to business.planTier,
    "plan_label" to planFor(business.planTier)?.label,
    "subscription_status" to business.subscriptionStatus,
    "billing_cycle" to business.billingCycle,
    "subscription_started_at" to business.subscriptionStartedAt.iso(),
    "subscription_expires_at" to business.expiresAt().iso(),
    "next_invoice_at" to business.expiresAt().iso(),
    "is_public_visible" to !business.frozen,
    "verification_status" to business.verificationStatus,
    "is_verified" to business.verified,
    "active_invoice" to business.openInvoice?.let { paymentRequestJson(business, it) },
)

fun StubStore.itemJson(item: Item, viewer: User?): Map<String, Any?> {
    val business = business(item.businessId)
    return mapOf(
        "id" to item.id.toString(),
        "product_uid" to item.uid,
        "user_uid" to user(business.ownerId).uid,
        "business_id" to business.id.toString(),
        "item_type" to item.itemType,
        "title" to item.title,
        "description" to item.description,
        "price" to item.price,
        "currency" to item.currency,
        "image_url" to item.imageUrl,
        "business" to businessJson(business),
        "product_sector" to item.productSector,
        "product_category" to item.productCategory,
        "service_sector" to item.serviceSector,
        "service_category" to item.serviceCategory,
        "created_at" to item.createdAt.iso(),
        "is_active" to true,
        "likes_count" to item.likedBy.size,
        "is_liked" to (viewer != null && viewer.id in item.likedBy),
    )
}

fun StubStore.orderJson(order: Order): Map<String, Any?> {
    val business = business(order.businessId)
    val buyer = user(order.buyerId)
    return mapOf(
        "id" to order.id.toString(),
        "order_uid" to order.uid,
        "title" to order.lines.joinToString(", ") { it.title },
        "status" to order.status,
        "quantity" to order.lines.sumOf { it.quantity },
        "unit_price" to order.lines.singleOrNull()?.price,
        "total_amount" to order.total,
        "currency" to order.currency,
        "created_at" to order.createdAt.iso(),
        "buyer_name" to buyer.fullName,
        "buyer_email" to buyer.email,
        "buyer_phone" to buyer.phone,
        "buyer_address" to buyer.address,
        "buyer_has_account" to true,
        "business_id" to business.id.toString(),
        "business_name" to business.name,
        "business_type" to business.type,
        "business_address" to business.address,
        "business_phone" to business.phone,
        "business_email" to business.email,
        "order_type" to if (order.isBooking) "booking" else "order",
        "business" to businessJson(business),
        "items" to order.lines.map { line ->
            mapOf(
                "id" to line.item.id.toString(),
                "product_uid" to line.item.uid,
                "business_id" to business.id.toString(),
                "business_name" to business.name,
                "seller_uid" to user(business.ownerId).uid,
                "item_type" to line.item.itemType,
                "title" to line.title,
                "image_url" to line.item.imageUrl,
                "quantity" to line.quantity,
                "price" to line.price,
                "total" to line.total,
                "currency" to line.item.currency,
            )
        },
    )
}

/** A conversation as [viewer] sees it: their role, unread count, mute and block. */
fun StubStore.conversationJson(conversation: Conversation, viewer: User): Map<String, Any?> {
    val business = business(conversation.businessId)
    val customer = user(conversation.customerId)
    val readAt = conversation.readAt[viewer.id] ?: Instant.EPOCH
    return mapOf(
        "conversation_uid" to conversation.uid,
        "conversation_type" to conversation.type,
        "status" to if (conversation.blockedBy.isEmpty()) "open" else "blocked",
        "role" to if (viewer.id == customer.id) "customer" else "entrepreneur",
        "business_id" to business.id.toString(),
        "business_name" to business.name,
        "business_photo" to business.photo,
        "customer_name" to customer.fullName,
        "customer_email" to customer.email,
        "customer_photo" to customer.profilePhoto,
        "related_booking_uid" to conversation.bookingUid,
        "related_purchase_uid" to conversation.purchaseUid,
        "last_message_at" to conversation.lastMessageAt.iso(),
        "updated_at" to conversation.updatedAt.iso(),
        "unread_count" to messages.count {
            it.conversation === conversation && !it.deleted && it.senderId != viewer.id && it.createdAt > readAt
        },
        "is_muted" to (viewer.id in conversation.mutedBy),
        "is_blocked" to (viewer.id in conversation.blockedBy),
    )
}

fun StubStore.messageJson(message: Message): Map<String, Any?> {
    val sender = user(message.senderId)
    return mapOf(
        "message_uid" to message.uid,
        "conversation_uid" to message.conversation.uid,
        "sender_user_id" to sender.id.toString(),
        "sender_role" to if (sender.id == message.conversation.customerId) "customer" else "entrepreneur",
        "sender_name" to sender.fullName,
        "body" to message.body,
        "created_at" to message.createdAt.iso(),
        "attachments" to message.attachments,
    )
}
