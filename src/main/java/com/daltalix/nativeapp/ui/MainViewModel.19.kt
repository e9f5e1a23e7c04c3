package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.daltalix.nativeapp.billing.toSubscriptionState
import com.daltalix.nativeapp.data.PendingChatMessage
import com.daltalix.nativeapp.data.model.AuthUser
import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.data.model.ChatMessage
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.model.Session
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.plans.BillingPeriod
import com.daltalix.nativeapp.plans.PlanPricing
import com.daltalix.nativeapp.plans.PlanUiModel
import com.daltalix.nativeapp.shop.ShopItemType
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.StateFlow
import okhttp3.MultipartBody

class MainViewModel(
    application: Application,
    private val uiState: StateFlow<MainUiState>,
) : AndroidViewModel(application) {
    private companion object {
        private const val REFRESH_THROTTLE_MS = 120_000L
    }

    private fun ChatMessage.messageSortMillis(): Long {
        // Messages whose createdAt is missing or unparseable sort after every timestamped one.
        return parseSortMillis(createdAt) ?: Long.MAX_VALUE
    }

    // Accepts "pending:<millis>" markers, offset timestamps, and local timestamps without offset.
    private fun parseSortMillis(value: String?): Long? {
        val normalized = value?.trim().orEmpty()
        if (normalized.isBlank()) {
            return null
        }
        // The marker comes from toChatMessage below. A non-numeric suffix returns null rather than
        // falling through to date parsing.
        if (normalized.startsWith("pending:")) {
            return normalized.removePrefix("pending:").toLongOrNull()
        }
        // A space-separated "date time" value becomes ISO form, so both separators parse.
        val candidate = normalized.replace(" ", "T")
        // Any parse failure in both attempts ends as null, never as an exception.
        return runCatching {
            OffsetDateTime.parse(candidate).toInstant().toEpochMilli()
        }.recoverCatching {
            // Fractional seconds are dropped, and the result is read in the device's zone. The
            // same string can therefore give different millis on devices in different zones.
            val local = candidate.substringBefore(".")
            LocalDateTime.parse(local, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli()
        }.getOrNull()
    }

    private fun enrichConversation(conversation: Conversation): Conversation {
        // An existing photo skips the lookup entirely, so businessName is then left as it is, even
        // if null.
        if (!conversation.businessPhoto.isNullOrBlank()) {
            return conversation
        }

        val businessKey = conversation.businessId?.takeIf { it.isNotBlank() } ?: return conversation
        // Matches either id or businessUid, ignoring case. The first business in list order wins.
        val matchedBusiness = uiState.value.businesses.firstOrNull { business ->
            business.id.equals(businessKey, ignoreCase = true) ||
                business.businessUid?.equals(businessKey, ignoreCase = true) == true
        } ?: return conversation

        // The existing name is kept, but the photo is always taken from the match, even when that
        // photo is null.
        return conversation.copy(
            businessName = conversation.businessName ?: matchedBusiness.name,
            businessPhoto = matchedBusiness.photo,
        )
    }

    /**
     * senderRole "pending" and the "pending:" createdAt let these local entries be told apart and
     * sorted by their creation millis.
     */
    private fun PendingChatMessage.toChatMessage(user: AuthUser?): ChatMessage {
        return ChatMessage(
            id = localId,
            conversationUid = conversationUid,
            senderUserUid = user?.id,
            senderRole = "pending",
            senderName = user?.fullName,
            body = body,
            createdAt = "pending:$createdAtMillis",
        )
    }

    /**
     * Precedence is userUid, then id, then email. Email is returned even if blank or null, so the
     * key can be null.
     */
    private fun AuthUser.cacheKey(): String? {
        return userUid?.takeIf { it.isNotBlank() }
            ?: id.takeIf { it.isNotBlank() }
            ?: email
    }

    /**
     * This check depends only on the exact error wording. A changed message text stops it being
     * counted as a network failure.
     */
    private fun Throwable.isNetworkFailure(): Boolean {
        val message = message.orEmpty()
        return message.contains("Netwerkfout", ignoreCase = true) ||
            message.contains("server onbereikbaar", ignoreCase = true)
    }

    private fun ShopItem.belongsToAnyBusinessId(businessIds: Set<String>): Boolean {
        // An empty set never matches.
        return businessIds.any { businessId ->
            this.businessId.equals(businessId, ignoreCase = true) ||
                business?.matchesBusinessId(businessId) == true
        }
    }

    /**
     * Zero means never refreshed, so it refreshes at once. Otherwise it waits 120000 ms, which is
     * two minutes.
     */
    private fun shouldRefresh(lastRefreshMillis: Long): Boolean = lastRefreshMillis == 0L || nowMillis() - lastRefreshMillis >= REFRESH_THROTTLE_MS

    private fun nowMillis(): Long = System.currentTimeMillis()

    private fun planLimitMessage(tier: String?): String {
        // Any tier that does not normalize to "gratis" or "klein" gets the Professional text.
        return when (PlanPricing.normalizeTier(tier)) {
            "gratis" -> "Starter ondersteunt maximaal 3 producten of diensten. Upgrade naar Ondernemer om tot 10 items te plaatsen."
            "klein" -> "Ondernemer ondersteunt maximaal 10 producten of diensten. Upgrade naar Professional om tot 25 items te plaatsen en klantbeheer, planning en verkoopinzichten te gebruiken."
            else -> "Professional ondersteunt maximaal 25 producten of diensten."
        }
    }

    /**
     * Without a business the fallback tier decides. With one, only an ACTIVE subscription uses
     * planTier. Pending verification is granted "klein", and every other status falls to "gratis".
     */
    private fun Business?.effectiveLimitPlan(fallbackTier: String? = null): PlanUiModel {
        if (this == null) {
            return PlanPricing.forTier(fallbackTier)
        }
        val status = toSubscriptionState().normalizedStatus
        // This `when` is exhaustive over the status enum, so a new status must be assigned a tier
        // here.
        val effectiveTier = when (status) {
            com.daltalix.nativeapp.billing.SubscriptionStatus.ACTIVE -> planTier
            com.daltalix.nativeapp.billing.SubscriptionStatus.PENDING_VERIFICATION -> "klein"
            com.daltalix.nativeapp.billing.SubscriptionStatus.PENDING_PAYMENT,
            com.daltalix.nativeapp.billing.SubscriptionStatus.EXPIRED,
            com.daltalix.nativeapp.billing.SubscriptionStatus.CANCELLED,
            com.daltalix.nativeapp.billing.SubscriptionStatus.UNKNOWN,
            -> "gratis"
        }
        return PlanPricing.forTier(effectiveTier)
    }

    class Actions(
        val onTabSelected: (MainTab) -> Unit,
        val onRefresh: () -> Unit,
        val onShowLogin: () -> Unit,
        val onShowRegister: () -> Unit,
        val onDismissAuth: () -> Unit,
        val onToggleAuthMode: () -> Unit,
        val onLogin: (String, String) -> Unit,
        val onRegister: (String, String, String, String, String, String) -> Unit,
        val onSignupCompleted: (
            session: Session,
            isBusinessFlow: Boolean,
            selectedPlanTier: String,
            billingPeriod: String,
            selectedScenarioId: String?,
            firstItemData: String,
        ) -> Unit,
        val onSelectBusinessPlan: (tier: String, period: BillingPeriod) -> Unit,
        val onRefreshSubscriptionStatus: () -> Unit,
        val onLogout: () -> Unit,
        val onAddToCart: (ShopItem) -> Unit,
        val onChangeCartQuantity: (ShopItem, Int) -> Unit,
        val onPlaceOrder: () -> Unit,
        val onDirectOrder: (ShopItem) -> Unit,
        val onRefreshOrders: () -> Unit,
        val onOpenAccountInvoices: () -> Unit,
        val onSubmitSupportMessage: (
            messageType: SupportMessageType,
            title: String,
            description: String,
            location: String,
            otherLocation: String,
        ) -> Unit,
        val onLoadMoreShopItems: () -> Unit,
        val onTrimShopItemsWindow: () -> Unit,
        val onLoadMoreDiscoverItems: () -> Unit,
        val onTrimDiscoverWindow: () -> Unit,
        val onRestartDiscoverFeed: () -> Unit,
        val onDiscoverPageChanged: (Int) -> Unit,
        val onToggleDiscoverLike: (ShopItem) -> Unit,
        val onSearchQueryChange: (String) -> Unit,
        val onShopTypeFilterChange: (ShopItemType) -> Unit,
        val onSelectItem: (ShopItem?) -> Unit,
        val onSelectBusiness: (Business) -> Unit,
        val onSelectManagedBusiness: (Business) -> Unit,
        val onClearManagedBusinessSelection: () -> Unit,
        val onSelectConversation: (Conversation) -> Unit,
        val onStartConversation: (String, String, String, String) -> Unit,
        val onStartDashboardConversation: (String?, String, String, String) -> Unit,
        val onRefreshConversations: () -> Unit,
        val onSendMessage: (String, MultipartBody.Part?) -> Unit,
        val onDeleteMessage: (ChatMessage) -> Unit,
        val onDeleteConversation: (Conversation) -> Unit,
        val onBlockConversation: (Conversation) -> Unit,
        val onUnblockConversation: (String) -> Unit,
        val onMuteConversation: (Conversation) -> Unit,
        val onUnmuteConversation: (String) -> Unit,
        val onCreateShopItem: (String, String, String, String, String, String, String, String, String, MultipartBody.Part?) -> Unit,
        val onUpdateShopItem: (ShopItem, String, String, String, String, String, String, String, String, String, MultipartBody.Part?) -> Unit,
        val onDeleteShopItem: (ShopItem) -> Unit,
        val onUpdateOrderStatus: (Order, String) -> Unit,
        val onUpdateProfilePhoto: (MultipartBody.Part) -> Unit,
        val onUpdateProfile: (String, String) -> Unit,
        val onThemeSelected: (String) -> Unit,
        val onOptionalAnalyticsConsentChange: (Boolean) -> Unit,
        val onDismissCheckoutSuccess: () -> Unit,
        val onDismissMessage: () -> Unit,
        val onDismissSupportSubmissionConfirmation: () -> Unit,
    )
}
