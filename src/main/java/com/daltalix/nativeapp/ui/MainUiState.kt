/*
 * Holds, in one immutable data class, everything the main screen shows: the active tab, loaded
 * lists of businesses, items, orders, conversations and messages, the signed-in user and token,
 * the selected detail objects, cursors for paged lists, and the user's theme and consent choices.
 * A new instance with all defaults describes a signed-out, online session on the Home tab with
 * empty lists, no busy flags and no message or error. Changes are made by building a new instance.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.checkout.CheckoutResult
import com.daltalix.nativeapp.data.ChatConversationPreference
import com.daltalix.nativeapp.data.model.AuthUser
import com.daltalix.nativeapp.data.model.Banner
import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.data.model.CartItem
import com.daltalix.nativeapp.data.model.ChatMessage
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.onboarding.consent.ConsentPreferences
import com.daltalix.nativeapp.plans.BillingPeriod
import com.daltalix.nativeapp.shop.ShopItemType
import com.daltalix.nativeapp.ui.theme.DaltalixThemes
import java.util.UUID

/**
 * Each loading or sending step has its own Boolean, so several can be true at once. The paged shop
 * and discover lists each pair a can-load-more flag with a nullable next cursor. The updating,
 * deleting and order-key fields each hold a single nullable id, so each tracks at most one item at
 * a time. discoverSeed's random UUID is drawn only when an instance is built without that
 * argument; copy() passes the current value along, so the seed stays the same across copies.
 */
data class MainUiState(
    val activeTab: MainTab = MainTab.Home,
    val businesses: List<Business> = emptyList(),
    val featuredEntrepreneursState: FeaturedEntrepreneursUiState = FeaturedEntrepreneursUiState.Loading,
    val banners: List<Banner> = emptyList(),
    val shopItems: List<ShopItem> = emptyList(),
    val contextShopItems: List<ShopItem> = emptyList(),
    val discoverItems: List<ShopItem> = emptyList(),
    val orders: List<Order> = emptyList(),
    val dashboardOrders: List<Order> = emptyList(),
    val conversations: List<Conversation> = emptyList(),
    val dashboardConversations: List<Conversation> = emptyList(),
    val chatMessages: List<ChatMessage> = emptyList(),
    val cartItems: List<CartItem> = emptyList(),
    val user: AuthUser? = null,
    val authToken: String? = null,
    val showAuthDialog: Boolean = false,
    val isRegisterMode: Boolean = false,
    val dashboardNavigationTarget: String? = null,
    val isLoadingBusinesses: Boolean = false,
    val isLoadingShopItems: Boolean = false,
    val isLoadingOrders: Boolean = false,
    val isLoadingDashboardOrders: Boolean = false,
    val isLoadingConversations: Boolean = false,
    val isLoadingDashboardConversations: Boolean = false,
    val isLoadingMessages: Boolean = false,
    val isSendingMessage: Boolean = false,
    val isRefreshing: Boolean = false,
    val isSubmittingAuth: Boolean = false,
    val isCheckingOut: Boolean = false,
    val isCreatingItem: Boolean = false,
    val isSubmittingSupportMessage: Boolean = false,
    val isLoadingContextShopItems: Boolean = false,
    val isRefreshingSubscriptionStatus: Boolean = false,
    val isLoadingMoreShopItems: Boolean = false,
    val canLoadMoreShopItems: Boolean = false,
    val shopItemsNextCursor: String? = null,
    val shopTypeFilter: ShopItemType? = null,
    val isLoadingDiscoverItems: Boolean = false,
    val isLoadingMoreDiscoverItems: Boolean = false,
    val canLoadMoreDiscoverItems: Boolean = false,
    val discoverNextCursor: String? = null,
    val discoverSeed: String = UUID.randomUUID().toString(),
    val discoverCurrentIndex: Int = 0,
    val isUploadingProfilePhoto: Boolean = false,
    val updatingShopItemId: String? = null,
    val deletingShopItemId: String? = null,
    val updatingOrderKey: String? = null,
    val ownedShopItemKeys: Set<String> = emptySet(),
    val searchQuery: String = "",
    val selectedItem: ShopItem? = null,
    val selectedBusiness: Business? = null,
    val selectedConversation: Conversation? = null,
    val accountNavigationTarget: String? = null,
    val activeManagedBusinessId: String? = null,
    val isLoadingDetail: Boolean = false,
    val checkoutSuccessResult: CheckoutResult? = null,
    val message: String? = null,
    val error: String? = null,
    val supportSubmissionConfirmation: SupportSubmissionConfirmation? = null,
    val isOnline: Boolean = true,
    val pendingMessageCount: Int = 0,
    val blockedAndMutedConversations: List<ChatConversationPreference> = emptyList(),
    val themeSlug: String = DaltalixThemes.default.slug,
    val consentPreferences: ConsentPreferences = ConsentPreferences(),
    val pendingBusinessPlanTier: String? = null,
    val pendingBusinessBillingPeriod: BillingPeriod = BillingPeriod.Month,
    val itemCreateSuccessTick: Long = 0L,
    val likedItems: List<ShopItem> = emptyList()
)
