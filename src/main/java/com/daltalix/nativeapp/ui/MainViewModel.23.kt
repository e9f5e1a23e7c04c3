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
 * Extends AndroidViewModel to receive the Application rather than an Activity, so holding that
 * context does not pin a screen when the view model outlives a configuration change. Actions is a
 * data class, so two instances compare equal only when every callback is the same function object;
 * building new lambdas each time produces unequal Actions even when they behave alike. Many
 * callbacks take several plain String parameters by position: onRegister takes six,
 * onCreateShopItem nine and onUpdateShopItem nine after the ShopItem. Swapping two of them still
 * compiles, so the argument order at each call site must match the handler's order exactly.
 * Nullable parameters such as the MultipartBody.Part slots let a caller pass null when no file is
 * attached.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    // Bundles the UI callbacks for the main screen.
    data class Actions(
            val onTabSelected: (MainTab) -> Unit,
            val onRefresh: () -> Unit,
            val onShowLogin: () -> Unit,
            val onShowRegister: () -> Unit,
            val onDismissAuth: () -> Unit,
            val onToggleAuthMode: () -> Unit,
            val onLogin: (String, String) -> Unit,
            val onRegister: (String, String, String, String, String, String) -> Unit,
            val onSignupCompleted: (
                Session,
                Boolean,
                String?,
                String?,
                String?,
                String?
            ) -> Unit,
            val onSelectBusinessPlan: (String, BillingPeriod) -> Unit,
            val onRefreshSubscriptionStatus: () -> Unit,
            val onLogout: () -> Unit,
            val onAddToCart: (ShopItem) -> Unit,
            val onChangeCartQuantity: (ShopItem, Int) -> Unit,
            val onPlaceOrder: () -> Unit,
            val onDirectOrder: (ShopItem) -> Unit,
            val onRefreshOrders: () -> Unit,
            val onOpenAccountInvoices: () -> Unit,
            val onSubmitSupportMessage: (
                SupportMessageType,
                String,
                String,
                String,
                String?
            ) -> Unit,
            val onLoadMoreShopItems: () -> Unit,
            val onTrimShopItemsWindow: () -> Unit,
            val onLoadMoreDiscoverItems: () -> Unit,
            val onTrimDiscoverWindow: () -> Unit,
            val onRestartDiscoverFeed: () -> Unit,
            val onDiscoverPageChanged: (Int) -> Unit,
            val onToggleDiscoverLike: (ShopItem) -> Unit,
            val onSearchQueryChange: (String) -> Unit,
            val onShopTypeFilterChange: (ShopItemType?) -> Unit,
            val onSelectItem: (ShopItem?) -> Unit,
            val onSelectBusiness: (Business?) -> Unit,
            val onSelectManagedBusiness: (Business?) -> Unit,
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
            val onCreateShopItem: (
                String,
                String,
                String,
                String,
                String,
                String,
                String,
                String,
                String,
                MultipartBody.Part?
            ) -> Unit,
            val onUpdateShopItem: (
                ShopItem,
                String,
                String,
                String,
                String,
                String,
                String,
                String,
                String,
                String,
                MultipartBody.Part?
            ) -> Unit,
            val onDeleteShopItem: (ShopItem) -> Unit,
            val onUpdateOrderStatus: (Order, String) -> Unit,
            val onUpdateProfilePhoto: (MultipartBody.Part?) -> Unit,
            val onUpdateProfile: (String, String?) -> Unit,
            val onThemeSelected: (String?) -> Unit,
            val onOptionalAnalyticsConsentChange: (Boolean) -> Unit,
            val onDismissCheckoutSuccess: () -> Unit,
            val onDismissMessage: () -> Unit,
            val onDismissSupportSubmissionConfirmation: () -> Unit
    )

    /**
     * Private and empty, so nothing outside this class can refer to MainViewModel.Companion.
     */
    private companion object
}
