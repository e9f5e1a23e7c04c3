/*
 * Polls the server for new chat messages and new seller orders and posts local notifications for
 * them, running as a scheduled Android job. onStartJob launches the work on an IO coroutine scope,
 * which is kept in a field so onStopJob can cancel it. checkForNewMessages loads the stored
 * session, sets the API token, then runs three independent checks: customer conversations,
 * entrepreneur conversations and seller orders. Each check loads the previous snapshot from
 * OfflineCacheStore, fetches current data, notifies on differences and then saves the new
 * snapshot, so this load–notify–save order decides what counts as new on the next run.
 */
package com.daltalix.nativeapp.util

import android.app.job.JobParameters
import android.app.job.JobService
import com.daltalix.nativeapp.data.OfflineCacheStore
import com.daltalix.nativeapp.data.SessionStore
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.AuthUser
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.remote.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class BackgroundNotificationJobService : JobService() {
    /**
     * Holds the scope of the current run so onStopJob can cancel it; it is replaced on every
     * start.
     */
    private var scope: CoroutineScope? = null

    override fun onStartJob(params: JobParameters): Boolean {
        val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scope = backgroundScope
        backgroundScope.launch {
            // Any exception from the checks, including the one raised by check at the end of
            // checkForNewMessages, turns into a failure here.
            val hasFailure = runCatching {
                checkForNewMessages()
            }.isFailure

            if (hasFailure) {
                BackgroundNotificationScheduler.scheduleRetry(applicationContext)
            }
            // On failure the second argument is true, so the system reschedules the job as well as
            // the retry requested from BackgroundNotificationScheduler.
            jobFinished(params, hasFailure)
        }
        // True tells the system the work continues on the coroutine until jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        scope?.cancel()
        scope = null
        // True asks the system to reschedule the job that was stopped.
        return true
    }

    private suspend fun checkForNewMessages() {
        // Without a stored session there is nothing to check, and the job finishes as a success
        // without posting anything.
        val session = SessionStore(applicationContext).load() ?: return
        val userCacheKey = session.user.cacheKey()
        ApiClient.setAuthToken(session.token)
        NotificationHelper.createNotificationChannel(applicationContext)

        val cacheStore = OfflineCacheStore(applicationContext)
        val repository = DaltalixRepository()
        // A failing check sets this flag but does not stop the other checks from running.
        var failed = false

        // Each check runs independently; any failure marks the whole job as failed.
        runCatching {
            checkRole(
                role = CUSTOMER_ROLE,
                fallbackTitle = "Nieuw bericht",
                fallbackMessage = "Je hebt een nieuw bericht ontvangen.",
                cacheStore = cacheStore,
                repository = repository,
                userCacheKey = userCacheKey
            )
        }.onFailure { failed = true }

        runCatching {
            checkRole(
                role = ENTREPRENEUR_ROLE,
                fallbackTitle = "Nieuw klantbericht",
                fallbackMessage = "Je hebt een nieuw bericht van een klant ontvangen.",
                cacheStore = cacheStore,
                repository = repository,
                userCacheKey = userCacheKey
            )
        }.onFailure { failed = true }

        runCatching {
            checkSellerOrders(
                cacheStore = cacheStore,
                repository = repository,
                userCacheKey = userCacheKey
            )
        }.onFailure { failed = true }

        // Throws IllegalStateException only after all three checks have run, so onStartJob reports
        // failure for the whole job.
        check(!failed) { "Background notification check failed" }
    }

    private suspend fun checkRole(
        role: String,
        fallbackTitle: String,
        fallbackMessage: String,
        cacheStore: OfflineCacheStore,
        repository: DaltalixRepository,
        userCacheKey: String
    ) {
        val previousConversations = cacheStore.loadConversations(userCacheKey, role)
        // If the fetch fails, getOrThrow throws before the save below, so the old snapshot stays
        // as the baseline for the next run.
        val currentConversations = repository.getConversations(role).getOrThrow()

        notifyForUnreadIncreases(
            role = role,
            previousConversations = previousConversations,
            currentConversations = currentConversations,
            fallbackTitle = fallbackTitle,
            fallbackMessage = fallbackMessage,
            cacheStore = cacheStore,
            userCacheKey = userCacheKey
        )

        // Saving after notifying means the next run only notifies for unread counts above the ones
        // stored here.
        cacheStore.saveConversations(userCacheKey, role, currentConversations)
    }

    private fun notifyForUnreadIncreases(
        role: String,
        previousConversations: List<Conversation>?,
        currentConversations: List<Conversation>,
        fallbackTitle: String,
        fallbackMessage: String,
        cacheStore: OfflineCacheStore,
        userCacheKey: String
    ) {
        // With no earlier snapshot for this user and role, nothing is notified, and the current
        // list only becomes the baseline.
        val previous = previousConversations ?: return

        // Conversations that are hidden, blocked or muted in the local cache, or blocked or muted
        // on the server copy, are skipped.
        currentConversations.forEach { conversation ->
            if (conversation.conversationUid in cacheStore.hiddenConversationIds(userCacheKey) ||
                cacheStore.isConversationBlocked(userCacheKey, conversation.conversationUid) ||
                conversation.isBlocked ||
                conversation.isMuted ||
                cacheStore.isConversationMuted(userCacheKey, conversation.conversationUid)
            ) {
                return@forEach
            }

            val previousConversation = previous.firstOrNull {
                it.conversationUid == conversation.conversationUid
            }

            // A conversation whose unread count goes from 2 to 3 is notified, and one that stays
            // at 3 is not. A conversation missing from the snapshot counts as 0, so it is notified
            // as soon as it has any unread message.
            if (conversation.unreadCount > (previousConversation?.unreadCount ?: 0)) {
                // Entrepreneurs see who the customer is; other roles see the business name first.
                val senderName = if (role == ENTREPRENEUR_ROLE) {
                    conversation.customerName
                        ?: conversation.customerEmail
                        ?: conversation.businessName
                        ?: fallbackTitle
                } else {
                    conversation.businessName
                        ?: conversation.customerName
                        ?: fallbackTitle
                }

                NotificationHelper.showMessageNotification(
                    context = applicationContext,
                    title = senderName,
                    body = fallbackMessage,
                    conversationUid = conversation.conversationUid,
                    role = role
                )
            }
        }
    }

    private suspend fun checkSellerOrders(
        cacheStore: OfflineCacheStore,
        repository: DaltalixRepository,
        userCacheKey: String
    ) {
        val previousOrders = cacheStore.loadOrders(userCacheKey, SELLER_ROLE)
        val currentOrders = repository.getOrders(SELLER_ROLE).getOrThrow()

        notifyForNewOrders(previousOrders, currentOrders)
        cacheStore.saveOrders(userCacheKey, SELLER_ROLE, currentOrders)
    }

    private fun notifyForNewOrders(previousOrders: List<Order>?, currentOrders: List<Order>) {
        val previous = previousOrders ?: return
        // An order is new when its key is absent from the previous snapshot. Keys present in both
        // lists are never notified again.
        val knownOrderKeys = previous.map { it.notificationKey() }.toSet()

        currentOrders
            .filterNot { it.notificationKey() in knownOrderKeys }
            .forEach { order ->
                val isBooking = order.isBookingNotification()
                val title = if (isBooking) "Nieuwe boeking" else "Nieuwe bestelling"
                val body = if (isBooking) {
                    "${order.buyerNotificationName()} heeft een boeking geplaatst."
                } else {
                    "${order.buyerNotificationName()} heeft een bestelling geplaatst."
                }

                NotificationHelper.showOrderNotification(
                    context = applicationContext,
                    title = title,
                    body = body,
                    orderKey = order.notificationKey(),
                    businessId = order.notificationBusinessId(),
                    role = SELLER_ROLE
                )
            }
    }

    private fun Order.notificationKey(): String {
        // Blank identifiers are skipped. An order with neither orderUid nor id is keyed by
        // createdAt and totalAmount, with "unknown" standing in for a missing amount.
        return orderUid?.takeIf { it.isNotBlank() }
            ?: id?.takeIf { it.isNotBlank() }
            ?: "${createdAt.orEmpty()}_${totalAmount ?: "unknown"}"
    }

    private fun Order.notificationBusinessId(): String? {
        // The order's business object is tried first, then the order's own businessId, then the
        // first item that carries a non-blank businessId.
        return business?.businessUid?.takeIf { it.isNotBlank() }
            ?: business?.id?.takeIf { it.isNotBlank() }
            ?: businessId?.takeIf { it.isNotBlank() }
            ?: items.orEmpty().firstNotNullOfOrNull { it.businessId?.takeIf { id -> id.isNotBlank() } }
    }

    private fun Order.buyerNotificationName(): String {
        // Falls back through name, email and phone, and uses "Klant" when all of them are blank or
        // null.
        return buyerName?.takeIf { it.isNotBlank() }
            ?: buyerEmail?.takeIf { it.isNotBlank() }
            ?: buyerPhone?.takeIf { it.isNotBlank() }
            ?: "Klant"
    }

    private fun Order.isBookingNotification(): Boolean {
        // Collects the order type and every item type. With none of these present, the order is
        // treated as a purchase.
        val values = listOfNotNull(orderType) + items.orEmpty().mapNotNull { it.itemType }
        if (values.isEmpty()) return false
        // A case-insensitive substring match, so an item type of "Service" or "Booking" is enough
        // to mark the order as a booking.
        return values.any { value ->
            value.contains("service", ignoreCase = true) ||
                value.contains("dienst", ignoreCase = true) ||
                value.contains("booking", ignoreCase = true) ||
                value.contains("boeking", ignoreCase = true) ||
                value.contains("afspraak", ignoreCase = true)
        }
    }

    private fun AuthUser.cacheKey(): String {
        // Unlike the order keys, the final fallback to email is used even when the email is blank.
        return userUid.takeIf { it.isNotBlank() }
            ?: id.takeIf { it.isNotBlank() }
            ?: email
    }

    private companion object {
        /**
         * These role strings select both the API endpoint data and the cache slot, so a snapshot
         * saved under one role is only compared with fetches for that same role.
         */
        const val CUSTOMER_ROLE = "customer"
        const val ENTREPRENEUR_ROLE = "entrepreneur"
        const val SELLER_ROLE = "seller"
    }
}
