/**
 * Stand-in for the app's backend: conversations between a customer and a business, and their
 * messages (start, list with `since`, send text or an attachment, delete, mute, block).
 */
package com.daltalix.stubs

import java.time.Instant
import java.time.OffsetDateTime

private fun parseSince(value: String?): Instant? = value?.let {
    runCatching { OffsetDateTime.parse(it.replace(' ', 'T')).toInstant() }
        .getOrElse { fail(422, "Ongeldige tijd in since.", mapOf("since" to "Ongeldige tijd.")) }
}

private fun StubStore.isParticipant(conversation: Conversation, user: User) =
    conversation.customerId == user.id || business(conversation.businessId).ownerId == user.id

/** A conversation the caller takes part in, by `conversation_uid`; 404 otherwise. */
private fun Call.ownConversation(user: User): Conversation {
    val uid = str("conversation_uid") ?: fail(422, "Gesprek ontbreekt.", mapOf("conversation_uid" to "Verplicht."))
    return store.conversations.firstOrNull { it.uid == uid && store.isParticipant(it, user) } ?: fail(404, "Gesprek niet gevonden.")
}

fun chatRoutes(): Map<String, Handler> = mapOf(
    on("GET chat_conversations.php") {
        val user = user()
        val since = parseSince(str("since"))
        val own = store.businessesOf(user).map { it.id }.toSet()
        val list = store.conversations.filter { conversation ->
            val deletedAt = conversation.deletedAt[user.id]
            (if (str("role") == "entrepreneur") conversation.businessId in own else conversation.customerId == user.id) &&
                (deletedAt == null || (conversation.lastMessageAt ?: Instant.EPOCH) > deletedAt) &&
                (since == null || conversation.updatedAt > since)
        }.sortedByDescending { it.updatedAt }.map { store.conversationJson(it, user) }
        ok("count" to list.size, "items" to list)
    },
    on("POST chat_start.php") {
        val user = user()
        val type = str("type") ?: "general"
        if (type !in setOf("general", "booking", "order")) fail(422, "Onbekend soort gesprek.", mapOf("type" to "Kies general, booking of order."))
        val conversation = if (str("initiator_role") == "entrepreneur") {
            // The seller writes to the buyer of one of their own orders.
            val business = ownBusiness()
            val reference = str("purchase_uid") ?: str("booking_uid")
            val order = store.orders.firstOrNull { it.uid == reference && it.businessId == business.id }
                ?: fail(404, "Bestelling niet gevonden.")
            store.startConversation(store.user(order.buyerId), business, type, str("booking_uid"), str("purchase_uid"))
        } else {
            val id = str("business_id")
            val business = store.businesses.firstOrNull { it.id.toString() == id || it.uid == id } ?: fail(404, "Onderneming niet gevonden.")
            if (business.ownerId == user.id) fail(422, "Je kunt geen gesprek met je eigen onderneming starten.")
            store.startConversation(user, business, type, str("booking_uid"), str("purchase_uid"))
        }
        conversation.deletedAt.remove(user.id)
        ok("conversation" to store.conversationJson(conversation, user))
    },
    on("GET chat_messages.php") {
        val user = user()
        val conversation = ownConversation(user)
        val since = parseSince(str("since"))
        val list = store.messages.filter { it.conversation === conversation && !it.deleted && (since == null || it.createdAt > since) }
        conversation.readAt[user.id] = store.now()
        ok("conversation" to store.conversationJson(conversation, user), "items" to list.map { store.messageJson(it) })
    },
    on("POST chat_messages.php") {
        val user = user()
        val conversation = ownConversation(user)
        val body = str("message_body") ?: str("body")
        val attachment = file
        if (body == null && attachment == null) fail(422, "Schrijf een bericht.", mapOf("message_body" to "Schrijf een bericht."))
        if (conversation.blockedBy.isNotEmpty()) fail(403, "Dit gesprek is geblokkeerd.")
        val message = store.addMessage(conversation, user, body.orEmpty())
        attachment?.let { message.attachments += mapOf("url" to keep(it), "file_name" to it.fileName, "mime_type" to it.contentType) }
        ok("message_uid" to message.uid, "message" to "Bericht verstuurd.")
    },
    on("POST chat_delete_message.php") {
        val user = user()
        val message = store.messages.firstOrNull { it.uid == str("message_uid") && !it.deleted } ?: fail(404, "Bericht niet gevonden.")
        if (message.senderId != user.id) fail(403, "Je kunt alleen je eigen berichten wissen.")
        message.deleted = true
        message.conversation.updatedAt = store.now()
        ok("message" to "Bericht gewist.")
    },
    on("POST chat_delete_conversation.php") {
        val user = user()
        ownConversation(user).deletedAt[user.id] = store.now()
        ok("message" to "Gesprek gewist.")
    },
    on("POST chat_mute.php") {
        val user = user()
        val conversation = ownConversation(user)
        if (bool("muted") == true) conversation.mutedBy += user.id else conversation.mutedBy -= user.id
        conversation.updatedAt = store.now()
        ok("message" to if (bool("muted") == true) "Gesprek gedempt." else "Dempen opgeheven.")
    },
    on("POST chat_block.php") {
        val user = user()
        val conversation = ownConversation(user)
        if (bool("blocked") == true) conversation.blockedBy += user.id else conversation.blockedBy -= user.id
        conversation.updatedAt = store.now()
        ok("message" to if (bool("blocked") == true) "Gesprek geblokkeerd." else "Blokkering opgeheven.")
    },
)
