package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.daltalix.nativeapp.data.model.Business
import com.daltalix.nativeapp.data.model.ChatMessage
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.model.Session
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.plans.BillingPeriod
import com.daltalix.nativeapp.shop.ShopItemType
import okhttp3.MultipartBody

/**
 * Extends AndroidViewModel, so it holds the Application rather than an Activity and survives
 * configuration changes. Its nested Actions is a data class of function values, so two instances
 * are equal only when they hold the same function objects, and rebuilding it with fresh lambdas
 * gives an unequal instance. Many callbacks take several bare String parameters, so only argument
 * order tells them apart, and swapping two of them still compiles. onCreateShopItem requires a
 * non-null MultipartBody.Part, while onUpdateShopItem and onSendMessage accept null for it.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    // Bundles the callbacks the screens use to trigger view model operations.
    data class Actions(
        val onTabSelected: (MainTab) -> Unit,
        val onRefresh: () -> Unit,
        val onShowLogin: () -> Unit,
        val onShowRegister: () -> Unit,
        val onDismissAuth: () -> Unit,
        val onToggleAuthMode: () -> Unit,
        val onLogin: (String, String) -> Unit,
        val onRegister: (String, String, String, String, String, String) -> Unit,
        val onSignupCompleted: (Session, Boolean, String, String, String, String) -> Unit,
        val onSelectBusinessPlan: (String, BillingPeriod) -> Unit,
        val onRefreshSubscriptionStatus: () -> Unit,
        val onLogout: () -> Unit,
        val onAddToCart: (ShopItem) -> Unit,
        val onChangeCartQuantity: (ShopItem, Int) -> Unit,
        val onPlaceOrder: () -> Unit,
        val onDirectOrder: (ShopItem) -> Unit,
        val onRefreshOrders: () -> Unit,
        val onOpenAccountInvoices: () -> Unit,
        val onSubmitSupportMessage: (SupportMessageType, String, String?, String, String) -> Unit,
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
        val onSelectBusiness: (Business?) -> Unit,
        val onSelectManagedBusiness: (Business) -> Unit,
        val onClearManagedBusinessSelection: () -> Unit,
        val onSelectConversation: (Conversation?) -> Unit,
        val onStartConversation: (String, String, String, String) -> Unit,
        val onStartDashboardConversation: (String, String, String, String) -> Unit,
        val onRefreshConversations: () -> Unit,
        val onSendMessage: (String, MultipartBody.Part?) -> Unit,
        val onDeleteMessage: (ChatMessage) -> Unit,
        val onDeleteConversation: (Conversation) -> Unit,
        val onBlockConversation: (Conversation) -> Unit,
        val onUnblockConversation: (String) -> Unit,
        val onMuteConversation: (Conversation) -> Unit,
        val onUnmuteConversation: (String) -> Unit,
        val onCreateShopItem: (String, String, String, String, String, String, String, String, String, MultipartBody.Part) -> Unit,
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
