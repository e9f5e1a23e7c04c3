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
 * AndroidViewModel keeps the Application rather than an Activity, so this model can outlive
 * configuration changes without holding a destroyed screen. Because Actions is a data class of
 * function values, two instances are equal only when every callback is the identical lambda
 * instance. Building a fresh set of lambdas therefore yields an Actions that compares unequal to
 * the previous one, even if the behaviour is the same.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    // Callbacks the UI uses to forward user actions to the view model.
    data class Actions(
        val onTabSelected: (MainTab) -> Unit,
        val onRefresh: () -> Unit,
        val onShowLogin: () -> Unit,
        val onShowRegister: () -> Unit,
        val onDismissAuth: () -> Unit,
        val onToggleAuthMode: () -> Unit,
        val onLogin: (email: String, password: String) -> Unit,
        val onRegister: (
            email: String,
            name: String,
            username: String,
            title: String,
            phone: String,
            password: String,
        ) -> Unit,
        val onSignupCompleted: (
            session: Session,
            acceptsEmailNotifications: Boolean,
            privacyPolicyVersion: String,
            privacyPolicyAcceptedAt: String,
            emailNotificationsConsentAcceptedAt: String?,
            optionalAnalyticsConsentAcceptedAt: String?,
        ) -> Unit,
        val onSelectBusinessPlan: (businessId: String, period: BillingPeriod) -> Unit,
        val onRefreshSubscriptionStatus: () -> Unit,
        val onLogout: () -> Unit,
        val onAddToCart: (ShopItem) -> Unit,
        val onChangeCartQuantity: (item: ShopItem, delta: Int) -> Unit,
        val onPlaceOrder: () -> Unit,
        val onDirectOrder: (ShopItem) -> Unit,
        val onRefreshOrders: () -> Unit,
        val onOpenAccountInvoices: () -> Unit,
        val onSubmitSupportMessage: (
            type: SupportMessageType,
            name: String,
            email: String,
            message: String,
            pageUrl: String,
        ) -> Unit,
        val onLoadMoreShopItems: () -> Unit,
        val onTrimShopItemsWindow: () -> Unit,
        val onLoadMoreDiscoverItems: () -> Unit,
        val onTrimDiscoverWindow: () -> Unit,
        val onRestartDiscoverFeed: () -> Unit,
        val onDiscoverPageChanged: (page: Int) -> Unit,
        val onToggleDiscoverLike: (ShopItem) -> Unit,
        val onSearchQueryChange: (String) -> Unit,
        val onShopTypeFilterChange: (ShopItemType?) -> Unit,
        val onSelectItem: (ShopItem?) -> Unit,
        val onSelectBusiness: (Business?) -> Unit,
        val onSelectManagedBusiness: (Business) -> Unit,
        val onClearManagedBusinessSelection: () -> Unit,
        val onSelectConversation: (Conversation) -> Unit,
        val onStartConversation: (businessId: String, itemId: String, message: String, imageId: String?) -> Unit,
        val onStartDashboardConversation: (businessId: String, itemId: String, message: String, imageId: String?) -> Unit,
        val onRefreshConversations: () -> Unit,
        val onSendMessage: (message: String, image: MultipartBody.Part?) -> Unit,
        val onDeleteMessage: (ChatMessage) -> Unit,
        val onDeleteConversation: (Conversation) -> Unit,
        val onBlockConversation: (Conversation) -> Unit,
        val onUnblockConversation: (conversationId: String) -> Unit,
        val onMuteConversation: (Conversation) -> Unit,
        val onUnmuteConversation: (conversationId: String) -> Unit,
        val onCreateShopItem: (
            title: String,
            description: String,
            shortDescription: String,
            type: String,
            price: String,
            salePrice: String,
            stock: String,
            stockAlert: String,
            tags: String,
            image: MultipartBody.Part?,
        ) -> Unit,
        val onUpdateShopItem: (
            item: ShopItem,
            title: String,
            description: String,
            shortDescription: String,
            type: String,
            price: String,
            salePrice: String,
            stock: String,
            stockAlert: String,
            tags: String,
            image: MultipartBody.Part?,
        ) -> Unit,
        val onDeleteShopItem: (ShopItem) -> Unit,
        val onUpdateOrderStatus: (order: Order, status: String) -> Unit,
        val onUpdateProfilePhoto: (MultipartBody.Part) -> Unit,
        val onUpdateProfile: (name: String, title: String) -> Unit,
        val onThemeSelected: (String) -> Unit,
        val onOptionalAnalyticsConsentChange: (Boolean) -> Unit,
        val onDismissCheckoutSuccess: () -> Unit,
        val onDismissMessage: () -> Unit,
        val onDismissSupportSubmissionConfirmation: () -> Unit,
    )

}
