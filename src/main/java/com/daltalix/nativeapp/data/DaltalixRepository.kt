/*
 * Turns the calls of the Retrofit-style API from ApiClient into suspend methods that each return a
 * Result, covering login and registration, profile photo, push token, businesses and banners, shop
 * items and likes, subscriptions, orders, chat and shop item editing. Most methods run their call
 * inside safeApiCall, check the response's ok or success flag, and call error() with the server's
 * message or a Dutch fallback text. Every failure therefore arrives as an IllegalStateException
 * whose message can be shown to the user. safeApiCall sends each exception through mapError and
 * httpErrorMessage, and rethrows cancellation instead of reporting it. The repository keeps no
 * state besides the api reference, and the multipart methods wrap their text fields as text/plain
 * parts.
 */
package com.daltalix.nativeapp.data

import com.daltalix.nativeapp.billing.SubscriptionState
import com.daltalix.nativeapp.billing.SubscriptionStateResponse
import com.daltalix.nativeapp.billing.UpgradeRequestBody
import com.daltalix.nativeapp.billing.UpgradeRequestResponse
import com.daltalix.nativeapp.checkout.CheckoutResult
import com.daltalix.nativeapp.checkout.toCheckoutResult
import com.daltalix.nativeapp.data.model.Banner
import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.data.model.ChatBlockRequest
import com.daltalix.nativeapp.data.model.ChatConversationRequest
import com.daltalix.nativeapp.data.model.ChatMessage
import com.daltalix.nativeapp.data.model.ChatMessageDeleteRequest
import com.daltalix.nativeapp.data.model.ChatMuteRequest
import com.daltalix.nativeapp.data.model.CheckoutItemRequest
import com.daltalix.nativeapp.data.model.CheckoutRequest
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.DeleteShopItemRequest
import com.daltalix.nativeapp.data.model.LoginRequest
import com.daltalix.nativeapp.data.model.LoginResponse
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.model.OrderStatusUpdateRequest
import com.daltalix.nativeapp.data.model.PushTokenRequest
import com.daltalix.nativeapp.data.model.RegisterRequest
import com.daltalix.nativeapp.data.model.SendMessageRequest
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.data.model.ShopItemLikeRequest
import com.daltalix.nativeapp.data.model.ShopItemLikeResponse
import com.daltalix.nativeapp.data.model.StartConversationRequest
import com.daltalix.nativeapp.data.model.SupportMessageRequest
import com.daltalix.nativeapp.data.model.SupportMessageResponse
import com.daltalix.nativeapp.data.paging.CursorPage
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.data.remote.DaltalixApi
import com.daltalix.nativeapp.shop.ShopFilters
import com.daltalix.nativeapp.shop.ShopItemType
import com.daltalix.nativeapp.shop.ShopRepository

import java.io.IOException
import java.util.Locale

import kotlinx.coroutines.CancellationException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.HttpException

/**
 * httpErrorMessage compares this against the encoded URL path of the failed request, and the match
 * must be exact, leading slash included. A 404 from this path gets its own message before the
 * error body is looked at.
 */
private const val ORDER_STATUS_ENDPOINT_PATH = "/shop/order.php"

/**
 * Holds no cached data and no mutable state, so each method asks the server again, and separate
 * instances behave the same.
 */
class DaltalixRepository {
    private val api: DaltalixApi = ApiClient.api

    /**
     * A login counts as successful only when ok is true, user is present and the token is not
     * blank. For example, ok=true with a token of "" still fails. The IllegalStateException from
     * error() keeps the server's message, because mapError passes that exception type through
     * unchanged.
     */
    suspend fun login(email: String, password: String): Result<LoginResponse> = safeApiCall {
        val response = api.login(LoginRequest(email, password))
        if (!response.ok || response.user == null || response.token.isNullOrBlank()) {
            error(response.message ?: "Inloggen mislukt")
        }
        response
    }

    suspend fun register(
        fullName: String,
        email: String,
        password: String,
        phone: String,
        address: String? = null,
        district: String? = null,
    ): Result<LoginResponse> = safeApiCall {
        val response = api.register(
            RegisterRequest(
                fullName = fullName,
                email = email,
                password = password,
                phone = phone,
                address = address,
                district = district,
            )
        )
        // This is the same acceptance rule as login, so a registration that returns no token is
        // reported as a failure even when ok is true.
        if (!response.ok || response.user == null || response.token.isNullOrBlank()) {
            error(response.message ?: "Registratie mislukt")
        }
        response
    }

    suspend fun uploadProfilePhoto(
        profilePhoto: MultipartBody.Part,
    ): Result<LoginResponse> = safeApiCall {
        val response = api.uploadProfilePhoto(profilePhoto)
        if (!response.ok) {
            error(response.message ?: "Kon profielfoto niet uploaden")
        }
        // Even when ok is true, a response without a user is a failure, because callers receive
        // the updated user through the LoginResponse.
        val user = response.user
            ?: error(response.message ?: "Kon bijgewerkte gebruiker niet laden")
        // The result is rebuilt with only ok, message and user set by name. Any other
        // LoginResponse field, such as a token, takes its default and is not copied from the
        // server response.
        LoginResponse(
            ok = true,
            message = response.message,
            user = user,
        )
    }

    suspend fun registerPushToken(
        token: String,
        appVersion: String,
        deviceModel: String,
    ): Result<Unit> = safeApiCall {
        val response = api.registerPushToken(
            PushTokenRequest(
                token = token,
                appVersion = appVersion,
                deviceModel = deviceModel,
            )
        )
        // The if is the last expression in the block, so the block yields Unit on success. A false
        // ok throws instead.
        if (!response.ok) {
            error(response.message ?: "Kon push-token niet registreren")
        }
    }

    suspend fun getBusinessesWithBanners(): Result<Pair<List<Business>, List<Banner>>> = safeApiCall {
        // The businesses call runs first, and its failure ends the method before the home endpoint
        // is called.
        val response = api.getBusinesses()
        if (!response.ok) error(response.message ?: "Kon ondernemingen niet laden")

        // Fetch banners from home endpoint
        val homeResponse = api.getHome()
        // If the home response is not ok, the banner list is simply empty and the businesses are
        // still returned. An exception from getHome, such as a network error, still fails the
        // whole Result.
        val banners = if (homeResponse.ok) (homeResponse.banners ?: emptyList()) else emptyList()

        (response.items ?: emptyList()) to banners
    }

    /**
     * The repository keeps no cache, so every call asks the server; forceRefresh is the caller's
     * throttle flag and changes nothing here.
     */
    suspend fun getBusinesses(forceRefresh: Boolean = false): Result<List<Business>> = safeApiCall {
        val response = api.getBusinesses()
        if (!response.ok) error(response.message ?: "Kon ondernemingen niet laden")
        // A missing items list becomes an empty list, so a successful call never yields null.
        response.items ?: emptyList()
    }

    /**
     * The fallback list for the featured entrepreneurs: the public businesses. It throws on failure,
     * as FeaturedEntrepreneursRepository expects of its lambda.
     */
    suspend fun getFeaturedEntrepreneurs(): List<Business> = getBusinesses().getOrThrow()

    suspend fun submitSupportMessage(
        request: SupportMessageRequest,
    ): Result<SupportMessageResponse> = safeApiCall {
        val response = api.submitSupportMessage(request)
        if (!response.ok) error(response.message ?: "Bericht kon niet worden verstuurd")
        response
    }

    suspend fun getShopItems(limit: Int? = null): Result<List<ShopItem>> = safeApiCall {
        // A null limit is handed to the API unchanged, so the server's own default decides the
        // size.
        val response = api.getShopItems(limit = limit)
        if (!response.ok) error(response.message ?: "Kon producten niet laden")
        response.items ?: emptyList()
    }

    /**
     * One page of the shop tab's list for its search text and type filter, through ShopRepository's
     * search: shop/items.php has cursors, not offsets. Pass the page's nextCursor for the next page.
     */
    suspend fun getRandomShopItems(
        query: String,
        type: ShopItemType?,
        cursor: String?,
        limit: Int,
    ): Result<CursorPage<ShopItem>> = ShopRepository(api).searchItems(ShopFilters(query = query, type = type), cursor, limit)

    suspend fun getShopItem(id: String): Result<ShopItem?> = safeApiCall {
        val response = api.getShopItem(id)
        if (!response.ok) error(response.message ?: "Kon product niet laden")
        // item can be null even when ok is true, and that case comes back as a success holding
        // null, not as a failure.
        response.item
    }

    suspend fun setShopItemLike(
        item: ShopItem,
        liked: Boolean,
    ): Result<ShopItemLikeResponse> = safeApiCall {
        // A blank id or productUid is sent as null, so the request carries only the identifiers
        // that have content. An item with id "" and productUid "p1" sends itemId=null and
        // productUid="p1".
        val response = api.setShopItemLike(
            ShopItemLikeRequest(
                itemId = item.id.ifBlank { null },
                productUid = item.productUid.ifBlank { null },
                liked = liked,
            )
        )
        if (!response.ok) error(response.message ?: "Kon like niet bijwerken")
        response
    }

    suspend fun getBusiness(id: String): Result<Business?> = safeApiCall {
        val response = api.getBusiness(id)
        if (!response.ok) error(response.message ?: "Kon onderneming niet laden")
        // As with getShopItem, a missing business is a successful null, not an error.
        response.business
    }

    // --- Subscription / Billing ---

    suspend fun getSubscriptionState(businessId: String): Result<SubscriptionState> = safeApiCall {
        val response = api.getSubscriptionState(businessId)
        // A missing subscription is treated like success=false, so a successful Result always
        // comes from a response that had a subscription.
        if (!response.success || response.subscription == null) {
            error(response.message ?: "Kon abonnementsstatus niet laden")
        }
        response.subscription
    }

    suspend fun createUpgradeRequest(
        businessId: String,
        tier: String,
        billingPeriod: String,
    ): Result<UpgradeRequestResponse> = safeApiCall {
        // The caller's tier and billingPeriod go out under the body's names selectedPlan and
        // billingCycle.
        val response = api.createUpgradeRequest(
            businessId = businessId,
            request = UpgradeRequestBody(selectedPlan = tier, billingCycle = billingPeriod),
        )
        // A response without a paymentRequest is a failure even when success is true, because the
        // caller needs the payment to continue.
        if (!response.success || response.paymentRequest == null) {
            error(response.message ?: "Kon openstaande betaling niet aanmaken")
        }
        response
    }

    suspend fun getOrders(role: String? = null): Result<List<Order>> = safeApiCall {
        val response = api.getOrders(role = role)
        if (!response.ok) error(response.message ?: "Kon orders niet laden")
        response.items ?: emptyList()
    }

    suspend fun updateOrderStatus(order: Order, status: String): Result<Unit> = safeApiCall {
        // Both orderUid and id are sent positionally, in that order, so either one is available to
        // identify the order.
        val response = api.updateOrderStatus(
            OrderStatusUpdateRequest(
                order.orderUid,
                order.id,
                status,
            )
        )
        if (!response.ok) error(response.message ?: "Kon orderstatus niet bijwerken")
    }

    suspend fun placeOrder(items: List<CheckoutItemRequest>): Result<CheckoutResult> = safeApiCall {
        val response = api.checkout(CheckoutRequest(items))
        if (!response.ok) error(response.message ?: "Bestelling plaatsen mislukt")
        // The items the caller sent are handed to toCheckoutResult along with the response.
        response.toCheckoutResult(items)
    }

    suspend fun getConversations(role: String? = null, lastUpdatedAt: String? = null): Result<List<Conversation>> = safeApiCall {
        // The caller's lastUpdatedAt goes to the API as since, which lets the conversation list be
        // fetched from that point.
        val response = api.getConversations(role = role, since = lastUpdatedAt)
        if (!response.ok) error(response.message ?: "Kon berichten niet laden")
        response.items ?: emptyList()
    }

    suspend fun startConversation(
        businessId: String,
        type: String = "general",
        bookingUid: String? = null,
        purchaseUid: String? = null,
        initiatorRole: String? = null,
    ): Result<Conversation> = safeApiCall {
        val response = api.startConversation(
            StartConversationRequest(
                businessId = businessId,
                type = type,
                bookingUid = bookingUid,
                purchaseUid = purchaseUid,
                initiatorRole = initiatorRole,
            )
        )
        // A missing conversation counts as a failure, so a successful Result always holds the
        // started or reused conversation.
        if (!response.ok || response.conversation == null) error(response.message ?: "Kon gesprek niet starten")
        response.conversation
    }

    suspend fun getMessages(conversationUid: String, since: String? = null): Result<Pair<Conversation?, List<ChatMessage>>> = safeApiCall {
        val response = api.getMessages(conversationUid = conversationUid, since = since)
        if (!response.ok) error(response.message ?: "Kon gesprek niet laden")
        (response.conversation to (response.items ?: emptyList()))
    }

    suspend fun sendMessage(
        conversationUid: String,
        messageBody: String,
        attachmentPart: MultipartBody.Part? = null,
    ): Result<String?> = safeApiCall {
        // Without an attachment the message goes as a JSON body; with one, the text fields go out
        // as text/plain multipart parts next to it.
        val response = if (attachmentPart != null) {
            api.sendMessageWithAttachment(
                conversationUid = conversationUid.toRequestBody("text/plain".toMediaTypeOrNull()),
                messageBody = messageBody.toRequestBody("text/plain".toMediaTypeOrNull()),
                attachment = attachmentPart,
            )
        } else {
            api.sendMessage(SendMessageRequest(conversationUid = conversationUid, messageBody = messageBody))
        }

        // The same ok check covers both branches, because both calls return a response with ok,
        // message and messageUid.
        if (!response.ok) error(response.message ?: "Kon bericht niet verzenden")
        // The new message's uid, which may be null.
        response.messageUid
    }

    suspend fun deleteMessage(messageUid: String): Result<Unit> = safeApiCall {
        val response = api.deleteMessage(ChatMessageDeleteRequest(messageUid))
        if (!response.ok) error(response.message ?: "Kon bericht niet wissen")
    }

    suspend fun deleteConversation(conversationUid: String): Result<Unit> = safeApiCall {
        val response = api.deleteConversation(ChatConversationRequest(conversationUid))
        if (!response.ok) error(response.message ?: "Kon gesprek niet wissen")
    }

    suspend fun setConversationMuted(conversationUid: String, muted: Boolean): Result<Unit> = safeApiCall {
        val response = api.muteConversation(ChatMuteRequest(conversationUid, muted))
        if (!response.ok) error(response.message ?: "Kon dempen niet bijwerken")
    }

    suspend fun setConversationBlocked(conversationUid: String, blocked: Boolean): Result<Unit> = safeApiCall {
        val response = api.blockConversation(ChatBlockRequest(conversationUid, blocked))
        if (!response.ok) error(response.message ?: "Kon blokkeren niet bijwerken")
    }

    suspend fun createShopItem(
        title: String,
        description: String,
        price: String,
        currency: String,
        itemType: String,
        productSector: String? = null,
        productCategory: String? = null,
        serviceSector: String? = null,
        serviceCategory: String? = null,
        imagePart: MultipartBody.Part?,
        businessUid: String? = null,
    ): Result<ShopItem> = safeApiCall {
        // Locale.US keeps the case mapping independent of the device language, since some locales
        // map the letter i differently. For example, itemType "Product" goes out as "product" and
        // currency "eur" goes out as "EUR".
        val resolvedItemType = itemType.lowercase(Locale.US)
        val response = api.createShopItem(
            businessId = businessUid?.toRequestBody("text/plain".toMediaTypeOrNull()),
            title = title.toRequestBody("text/plain".toMediaTypeOrNull()),
            description = description.toRequestBody("text/plain".toMediaTypeOrNull()),
            price = price.toRequestBody("text/plain".toMediaTypeOrNull()),
            currency = currency.uppercase(Locale.US).toRequestBody("text/plain".toMediaTypeOrNull()),
            itemType = resolvedItemType.toRequestBody("text/plain".toMediaTypeOrNull()),
            productSector = productSector?.toRequestBody("text/plain".toMediaTypeOrNull()),
            productCategory = productCategory?.toRequestBody("text/plain".toMediaTypeOrNull()),
            serviceSector = serviceSector?.toRequestBody("text/plain".toMediaTypeOrNull()),
            serviceCategory = serviceCategory?.toRequestBody("text/plain".toMediaTypeOrNull()),
            image = imagePart,
        )
        // A created item must come back from the server, otherwise the call fails even when ok is
        // true.
        if (!response.ok || response.item == null) error(response.message ?: "Kon item niet aanmaken")
        response.item
    }

    suspend fun updateShopItem(
        item: ShopItem,
        title: String,
        description: String,
        price: String,
        currency: String,
        itemType: String,
        productSector: String? = null,
        productCategory: String? = null,
        serviceSector: String? = null,
        serviceCategory: String? = null,
        imagePart: MultipartBody.Part?,
    ): Result<ShopItem> = safeApiCall {
        val resolvedItemType = itemType.lowercase(Locale.US)
        // id and productUid are both sent as text parts without any blank check. A blank value
        // therefore goes out as empty text, unlike in setShopItemLike.
        api.updateShopItem(
            id = item.id.toRequestBody("text/plain".toMediaTypeOrNull()),
            productUid = item.productUid.toRequestBody("text/plain".toMediaTypeOrNull()),
            title = title.toRequestBody("text/plain".toMediaTypeOrNull()),
            description = description.toRequestBody("text/plain".toMediaTypeOrNull()),
            price = price.toRequestBody("text/plain".toMediaTypeOrNull()),
            currency = currency.uppercase(Locale.US).toRequestBody("text/plain".toMediaTypeOrNull()),
            itemType = resolvedItemType.toRequestBody("text/plain".toMediaTypeOrNull()),
            productSector = productSector?.toRequestBody("text/plain".toMediaTypeOrNull()),
            productCategory = productCategory?.toRequestBody("text/plain".toMediaTypeOrNull()),
            serviceSector = serviceSector?.toRequestBody("text/plain".toMediaTypeOrNull()),
            serviceCategory = serviceCategory?.toRequestBody("text/plain".toMediaTypeOrNull()),
            image = imagePart,
        ).let {
            // Same rule as createShopItem: without the updated item the call fails.
            if (!it.ok || it.item == null) error(it.message ?: "Kon item niet bijwerken")
            it.item
        }
    }

    suspend fun deleteShopItem(item: ShopItem): Result<Unit> = safeApiCall {
        // DeleteShopItemRequest takes productUid first and id second, the reverse of the order in
        // the update call.
        val response = api.deleteShopItem(DeleteShopItemRequest(item.productUid, item.id))
        if (!response.ok) error(response.message ?: "Kon item niet verwijderen")
    }

    /**
     * Every failure ends up as an IllegalStateException with a message that can be shown to the
     * user. That includes errors raised by error() inside the block, which mapError passes through
     * unchanged so the server's own message survives. runCatching catches every Throwable thrown
     * by the block; a cancellation is thrown on, so the cancelled caller reports no error.
     */
    private suspend fun <T> safeApiCall(block: suspend () -> T): Result<T> {
        // recoverCatching runs mapError and rethrows the result, so the mapped exception becomes
        // the new failure. onFailure then rethrows cancellation. Because kotlinx
        // CancellationException is an IllegalStateException, mapError hands it through unchanged,
        // and the instanceof check still sees it.
        return runCatching { block() }.recoverCatching { throwable ->
            throw throwable.mapError()
        }.onFailure { if (it is CancellationException) throw it }
    }

    /**
     * The order of branches decides the message. IOException covers connection and timeout
     * failures, and HttpException covers non-2xx responses. IllegalStateException, including the
     * ones raised by error(), is kept as it is. Anything else is wrapped with its own message, or
     * with a generic text when it has none.
     */
    private fun Throwable.mapError(): Throwable = when (this) {
        is IOException -> IllegalStateException("Netwerkfout of server onbereikbaar")
        is HttpException -> IllegalStateException(httpErrorMessage(this))
        is IllegalStateException -> this
        else -> IllegalStateException(message ?: "Er is iets misgegaan")
    }

    private fun httpErrorMessage(error: HttpException): String {
        // The path comes from the raw OkHttp request behind the response, so it is the actual path
        // called, without host or query.
        val path = error.response()?.raw()?.request?.url?.encodedPath.orEmpty()
        // errorBody().string() consumes the body stream, so this is the only place it is read. A
        // missing body becomes an empty string.
        val body = error.response()?.errorBody()?.string().orEmpty()
        // This check comes before the body is parsed, so a 404 on the order status path always
        // gets this fixed text, whatever the server sent.
        if (error.code() == 404 && path == ORDER_STATUS_ENDPOINT_PATH) {
            return "Status wijzigen is nog niet beschikbaar op de server. De orderstatus-route ontbreekt."
        }
        if (body.isNotBlank()) {
            // A body that is not a JSON object makes the constructor throw, and runCatching turns
            // that into null. An HTML error page therefore falls through to the later checks.
            val parsedMessage = runCatching {
                val json = JSONObject(body)
                // optString gives "null" for a JSON null, so a null key counts as blank.
                fun text(key: String) = if (json.isNull(key)) "" else json.optString(key)
                // "message" takes priority, and "error" is used only when "message" is blank or
                // null. For example, {"message":null,"error":"Geen toegang"} gives "Geen toegang".
                text("message").ifBlank { text("error") }
            }.getOrNull()
            if (!parsedMessage.isNullOrBlank()) return parsedMessage
            // Only a 500 without a usable JSON message reaches this point. The raw body is printed
            // to standard output, then checked for PHP error markers without regard to case.
            if (error.code() == 500) {
                println("Daltalix ERROR 500 Body: $body")
                // If it's a PHP fatal error, provide something more specific
                return if (body.contains("Fatal error", ignoreCase = true) || body.contains("Parse error", ignoreCase = true)) {
                    "Server configuratiefout (PHP). Controleer server logs."
                } else {
                    "Interne serverfout (${error.code()}). De server kon het verzoek niet verwerken."
                }
            }
        }
        // Every other case ends here, including a blank body or a non-500 response without a JSON
        // message. For example, a 403 with an HTML body gives "Server fout (403)".
        return "Server fout (${error.code()})"
    }
}
