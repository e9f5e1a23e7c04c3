/*
 * Persists per-user offline data as Gson JSON strings in one private SharedPreferences file. The
 * data covers cached orders, conversations and messages, pending outgoing chat messages, liked
 * shop items, hidden conversation and message ids, and per-conversation block and mute
 * preferences. Every public method builds a key from a prefix plus the sanitized user key, and
 * sometimes a role or conversation uid, then goes through read, write or remove. Entries that fail
 * to parse read as null, so callers see a missing or empty cache instead of an exception. Orders
 * and pending messages expire after fourteen days, checked both when they are read and in
 * purgeExpired.
 */
package com.daltalix.nativeapp.data

import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.daltalix.nativeapp.data.model.ChatMessage
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.model.ShopItem
import java.util.concurrent.TimeUnit

class OfflineCacheStore(context: Context) {
    /**
     * Each value is stored as a JSON string, and purgeExpired skips any entry that is not a
     * string.
     */
    private val prefs = context.getSharedPreferences("daltalix_offline_cache", Context.MODE_PRIVATE)
    private val gson = Gson()

    // Drops expired pending messages and stale or unreadable order caches.
    fun purgeExpired() {
        // Keys are matched by prefix, so these prefixes must stay in step with pendingMessagesKey
        // and ordersKey; keys with any other prefix are left untouched.
        prefs.all.forEach { (key, value) ->
            val json = value as? String ?: return@forEach
            when {
                key.startsWith("pending_messages_") -> {
                    val type = object : TypeToken<List<PendingChatMessage>>() {}.type
                    // A corrupt pending list parses to empty, so its key is removed rather than
                    // kept.
                    val pending = runCatching { gson.fromJson<List<PendingChatMessage>>(json, type) }
                        .getOrNull()
                        .orEmpty()
                    // With the TTL of 1,209,600,000 ms, a message created 15 days ago
                    // (1,296,000,000 ms) is dropped, while one exactly 14 days old is kept because
                    // the check uses <=.
                    val fresh = pending.filter { now() - it.createdAtMillis <= CACHE_TTL_MILLIS }
                    // Writes back only when something was dropped, which avoids an edit when every
                    // message is still fresh.
                    if (fresh.isEmpty()) remove(key) else if (fresh.size != pending.size) write(key, fresh)
                }
                key.startsWith("orders_") -> {
                    val savedAt = runCatching {
                        // Reads only the savedAtMillis field from the raw tree, so the order items
                        // are not deserialized; a missing field or non-object JSON throws, becomes
                        // null and causes the key to be removed.
                        JsonParser.parseString(json).asJsonObject["savedAtMillis"].asLong
                    }.getOrNull()
                    if (savedAt == null || now() - savedAt > CACHE_TTL_MILLIS) remove(key)
                }
            }
        }
    }

    fun hiddenConversationIds(userKey: String): Set<String> {
        // Stored as a JSON list and returned as a set, so duplicates and order mean nothing to
        // callers.
        return read<List<String>>(hiddenConversationsKey(userKey)).orEmpty().toSet()
    }

    fun hideConversation(userKey: String, conversationUid: String) {
        // Set addition means that hiding an id that is already hidden writes the same contents
        // again.
        val hidden = hiddenConversationIds(userKey) + conversationUid
        write(hiddenConversationsKey(userKey), hidden.toList())
    }

    fun hiddenMessageIds(userKey: String, conversationUid: String): Set<String> {
        return read<List<String>>(hiddenMessagesKey(userKey, conversationUid)).orEmpty().toSet()
    }

    fun hideMessage(userKey: String, conversationUid: String, messageUid: String) {
        val hidden = hiddenMessageIds(userKey, conversationUid) + messageUid
        write(hiddenMessagesKey(userKey, conversationUid), hidden.toList())
    }

    fun chatPreferences(userKey: String): List<ChatConversationPreference> {
        return read<List<ChatConversationPreference>>(chatPreferencesKey(userKey)).orEmpty()
    }

    fun chatPreference(userKey: String, conversationUid: String): ChatConversationPreference? {
        // Returns the first match; updateChatPreference keeps at most one entry per conversation
        // uid.
        return chatPreferences(userKey).firstOrNull { it.conversationUid == conversationUid }
    }

    fun isConversationBlocked(userKey: String, conversationUid: String): Boolean {
        // A conversation with no stored preference counts as neither blocked nor muted.
        return chatPreference(userKey, conversationUid)?.blocked == true
    }

    fun isConversationMuted(userKey: String, conversationUid: String): Boolean {
        return chatPreference(userKey, conversationUid)?.muted == true
    }

    fun setConversationBlocked(
        userKey: String,
        conversationUid: String,
        displayName: String,
        avatarUrl: String?,
        blocked: Boolean,
    ) {
        // The display name and avatar passed here overwrite the stored ones even though only the
        // blocked flag is being changed.
        updateChatPreference(userKey, conversationUid, displayName, avatarUrl) { current ->
            current.copy(blocked = blocked, updatedAtMillis = now())
        }
    }

    fun setConversationMuted(
        userKey: String,
        conversationUid: String,
        displayName: String,
        avatarUrl: String?,
        muted: Boolean,
    ) {
        updateChatPreference(userKey, conversationUid, displayName, avatarUrl) { current ->
            current.copy(muted = muted, updatedAtMillis = now())
        }
    }

    fun loadOrders(userKey: String, role: String): List<Order>? {
        // A missing or unparseable entry returns null, meaning no cache, which callers can tell
        // apart from an empty list.
        val cached = read<CachedOrders>(ordersKey(userKey, role)) ?: return null
        // An expired cache is deleted on read, so later calls also return null until saveOrders
        // runs again.
        return if (isFresh(cached)) cached.items else {
            remove(ordersKey(userKey, role))
            null
        }
    }

    fun saveOrders(userKey: String, role: String, orders: List<Order>) {
        write(ordersKey(userKey, role), CachedOrders(savedAtMillis = now(), items = orders))
    }

    fun loadConversations(userKey: String, role: String): List<Conversation>? {
        // No age check is applied here, and savedAtMillis is stored but not read.
        return read<CachedConversations>(conversationsKey(userKey, role))?.items
    }

    fun saveConversations(userKey: String, role: String, conversations: List<Conversation>) {
        write(conversationsKey(userKey, role), CachedConversations(savedAtMillis = now(), items = conversations))
    }

    fun loadMessages(userKey: String, conversationUid: String): CachedChatMessages? {
        // Unwraps the stored entry, dropping savedAtMillis, and returns the conversation and items
        // as CachedChatMessages.
        return read<CachedMessages>(messagesKey(userKey, conversationUid))
            ?.let { CachedChatMessages(it.conversation, it.items) }
    }

    fun saveMessages(userKey: String, conversationUid: String, conversation: Conversation?, messages: List<ChatMessage>) {
        write(
            messagesKey(userKey, conversationUid),
            CachedMessages(savedAtMillis = now(), conversation = conversation, items = messages),
        )
    }

    fun pendingMessages(userKey: String): List<PendingChatMessage> {
        val key = pendingMessagesKey(userKey)
        val pending = read<List<PendingChatMessage>>(key).orEmpty()
        // Uses the same TTL rule as purgeExpired, so expired entries disappear on whichever path
        // reads them first.
        val fresh = pending.filter { now() - it.createdAtMillis <= CACHE_TTL_MILLIS }
        // Persists the trimmed list so that expired messages are not read back on the next call.
        if (fresh.size != pending.size) write(key, fresh)
        return fresh
    }

    fun pendingMessagesForConversation(userKey: String, conversationUid: String): List<PendingChatMessage> {
        return pendingMessages(userKey).filter { it.conversationUid == conversationUid }
    }

    fun enqueuePendingMessage(userKey: String, message: PendingChatMessage) {
        val key = pendingMessagesKey(userKey)
        // Replacing by localId keeps one entry per local id, and re-enqueueing a message moves it
        // to the end of the list.
        val next = pendingMessages(userKey)
            .filterNot { it.localId == message.localId } + message
        write(key, next)
    }

    fun removePendingMessage(userKey: String, localId: String) {
        val key = pendingMessagesKey(userKey)
        write(key, pendingMessages(userKey).filterNot { it.localId == localId })
    }

    fun likedItems(userKey: String): List<ShopItem> {
        return read<List<ShopItem>>(likedItemsKey(userKey)).orEmpty()
    }

    fun setLikedItems(userKey: String, items: List<ShopItem>): List<ShopItem> {
        // Keeps the first item for each like key, so a later item with the same product uid is
        // discarded.
        val normalized = items.distinctBy(::likeKey)
        write(likedItemsKey(userKey), normalized)
        return normalized
    }

    fun toggleLikedItem(userKey: String, item: ShopItem): List<ShopItem> {
        val key = likeKey(item)
        val current = likedItems(userKey)
        // Example: with liked items [A, B], toggling B gives [A], while toggling C gives [C, A,
        // B], newest first.
        val next = if (current.any { likeKey(it) == key }) {
            current.filterNot { likeKey(it) == key }
        } else {
            listOf(item) + current.filterNot { likeKey(it) == key }
        }
        write(likedItemsKey(userKey), next)
        return next
    }

    fun setLikedItem(userKey: String, item: ShopItem, liked: Boolean): List<ShopItem> {
        val key = likeKey(item)
        val current = likedItems(userKey)
        val next = if (liked) {
            // Liking an item that is already liked moves it to the front and replaces the stored
            // copy with the one passed in.
            listOf(item) + current.filterNot { likeKey(it) == key }
        } else {
            current.filterNot { likeKey(it) == key }
        }
        write(likedItemsKey(userKey), next)
        return next
    }

    /**
     * The reified T lets TypeToken capture the full generic type, such as
     * List<PendingChatMessage>, which Gson needs to build the right element types; any parse error
     * yields null.
     */
    private inline fun <reified T> read(key: String): T? {
        val json = prefs.getString(key, null) ?: return null
        val type = object : TypeToken<T>() {}.type
        return runCatching { gson.fromJson<T>(json, type) }.getOrNull()
    }

    private fun write(key: String, value: Any?) {
        // The androidx edit extension applies changes without commit by default, so the value is
        // visible in memory at once while the disk write may finish later.
        prefs.edit {
            putString(key, gson.toJson(value))
        }
    }

    private fun remove(key: String) {
        prefs.edit {
            remove(key)
        }
    }

    private fun updateChatPreference(
        userKey: String,
        conversationUid: String,
        displayName: String,
        avatarUrl: String?,
        update: (ChatConversationPreference) -> ChatConversationPreference,
    ) {
        val key = chatPreferencesKey(userKey)
        val current = chatPreferences(userKey)
        val existing = current.firstOrNull { it.conversationUid == conversationUid }
        // A new preference starts unblocked and unmuted; the caller's name and avatar are then
        // applied to new and existing entries alike before the update lambda sets its flag.
        val nextItem = update(
            (existing ?: ChatConversationPreference(
                conversationUid = conversationUid,
                displayName = displayName,
                avatarUrl = avatarUrl,
                blocked = false,
                muted = false,
                updatedAtMillis = now(),
            )).copy(displayName = displayName, avatarUrl = avatarUrl),
        )
        // The updated entry is appended at the end, so list order follows the last update rather
        // than creation.
        val next = current.filterNot { it.conversationUid == conversationUid } + nextItem
        write(key, next)
    }

    private fun isFresh(cached: CachedOrders): Boolean {
        // An entry saved exactly 14 days ago still counts as fresh.
        return now() - cached.savedAtMillis <= CACHE_TTL_MILLIS
    }

    private fun ordersKey(userKey: String, role: String): String {
        // Example: user "a.b@c" with role "buyer" maps to orders_a_b_c_buyer.
        return "orders_${safe(userKey)}_${safe(role)}"
    }

    private fun conversationsKey(userKey: String, role: String): String {
        return "conversations_${safe(userKey)}_${safe(role)}"
    }

    private fun messagesKey(userKey: String, conversationUid: String): String {
        return "messages_${safe(userKey)}_${safe(conversationUid)}"
    }

    private fun pendingMessagesKey(userKey: String): String {
        return "pending_messages_${safe(userKey)}"
    }

    private fun likedItemsKey(userKey: String): String {
        return "liked_items_${safe(userKey)}"
    }

    private fun hiddenConversationsKey(userKey: String): String {
        return "hidden_conversations_${safe(userKey)}"
    }

    private fun hiddenMessagesKey(userKey: String, conversationUid: String): String {
        return "hidden_messages_${safe(userKey)}_${safe(conversationUid)}"
    }

    private fun chatPreferencesKey(userKey: String): String {
        return "chat_preferences_${safe(userKey)}"
    }

    private fun safe(value: String): String {
        // Every character other than a letter, digit, underscore or hyphen becomes an underscore,
        // so "x y/z" becomes "x_y_z".
        return value.replace(Regex("[^A-Za-z0-9_-]"), "_")
    }

    /**
     * Uses wall-clock time, so changing the device clock shifts which entries count as expired.
     */
    private fun now(): Long = System.currentTimeMillis()

    // Identifies an item by its product uid, falling back to its id when the uid is blank.
    private fun likeKey(item: ShopItem): String {
        return item.productUid.ifBlank { item.id }
    }

    /**
     * Wrapper stored under orders keys; its savedAtMillis name must match the field that
     * purgeExpired reads from the raw JSON.
     */
    private data class CachedOrders(
        val savedAtMillis: Long,
        val items: List<Order>,
    )

    private data class CachedConversations(
        val savedAtMillis: Long,
        val items: List<Conversation>,
    )

    private data class CachedMessages(
        val savedAtMillis: Long,
        val conversation: Conversation?,
        val items: List<ChatMessage>,
    )

    private companion object {
        /**
         * Fourteen days, or 1,209,600,000 ms, shared by order expiry and pending-message expiry.
         */
        val CACHE_TTL_MILLIS: Long = TimeUnit.DAYS.toMillis(14)
    }
}
