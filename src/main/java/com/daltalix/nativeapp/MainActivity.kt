/*
 * Hosts the app's single activity. At creation it reads the launching intent, sets up
 * notifications, push registration and a shared image loader. It then draws a Compose tree that
 * shows the consent flow until the app is unlocked and the main app afterwards, with the update
 * overlay stacked on top in both cases. Notification taps and shared item links arrive as intents
 * and become a NotificationTarget held in Compose state. A LaunchedEffect opens that target once
 * the app is unlocked and then clears it. Because onCreate and onNewIntent both write the same
 * pending field, a newer intent replaces an older target that has not been opened yet.
 */
package com.daltalix.nativeapp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.Coil
import coil.ImageLoader
import java.util.Locale
import okhttp3.OkHttpClient
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.onboarding.consent.ConsentNavGraph
import com.daltalix.nativeapp.onboarding.consent.ConsentViewModel
import com.daltalix.nativeapp.ui.MainViewModel
import com.daltalix.nativeapp.ui.DaltalixApp
import com.daltalix.nativeapp.ui.theme.DaltalixTheme
import com.daltalix.nativeapp.ui.theme.DaltalixThemes
import com.daltalix.nativeapp.updates.AppUpdateViewModel
import com.daltalix.nativeapp.updates.screens.AppUpdateOverlay
import com.daltalix.nativeapp.util.BackgroundNotificationScheduler
import com.daltalix.nativeapp.util.NotificationHelper
import com.daltalix.nativeapp.util.PushTokenRegistrar

class MainActivity : ComponentActivity() {
    /**
     * Backed by mutableStateOf so that assigning it from onNewIntent restarts the LaunchedEffect
     * keyed on it. The target waits here until consent unlocks the app.
     */
    private var pendingNotificationTarget by mutableStateOf<NotificationTarget?>(null)

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. The callback does nothing with the grant result.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // are never prompted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The prompt is launched only when the permission is not yet granted, so an already
            // granted user sees no dialog.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Reading the launching intent here keeps the target of a notification or link that
        // cold-starts the app, so it can be opened after consent.
        pendingNotificationTarget = intent.toNotificationTarget()
        // These calls run on every onCreate, including recreation after a configuration change, so
        // the helpers are invoked more than once per process.
        NotificationHelper.createNotificationChannel(this)
        BackgroundNotificationScheduler.schedule(this)
        PushTokenRegistrar.refreshAndRegister(this)
        requestNotificationPermission()
        // Images come from the backend's hosts too, so they follow the same address setting.
        Coil.setImageLoader {
            // Coil calls this factory lazily, on the first image request that needs the loader. It
            // uses applicationContext so the loader holds no reference to the activity.
            ImageLoader.Builder(applicationContext).okHttpClient { OkHttpClient.Builder().addInterceptor(ApiClient.backendHostInterceptor).build() }.build()
        }

        setContent {
            // viewModel() scopes each instance to this activity's ViewModelStore, so the same
            // objects return on recomposition and survive configuration changes.
            val viewModel: MainViewModel = viewModel()
            val consentViewModel: ConsentViewModel = viewModel()
            val appUpdateViewModel: AppUpdateViewModel = viewModel()

            val state by viewModel.uiState.collectAsState()
            val consentState by consentViewModel.uiState.collectAsState()
            val appUnlocked by consentViewModel.appUnlocked.collectAsState()
            val updateState by appUpdateViewModel.uiState.collectAsState()
            val versionDetails by appUpdateViewModel.versionDetails.collectAsState()

            // Keyed on both values, so the effect reruns when consent unlocks the app with a
            // target waiting and when a new intent sets a target. Clearing the target changes a
            // key and causes one more run, which returns at once because the target is null.
            LaunchedEffect(appUnlocked, pendingNotificationTarget) {
                handleNotificationTarget(
                    target = pendingNotificationTarget,
                    viewModel = viewModel,
                    activity = this@MainActivity,
                    appUnlocked = appUnlocked
                )
            }

            // The theme slug comes from the main state, so the chosen theme also applies to the
            // consent screens.
            DaltalixTheme(theme = DaltalixThemes.bySlug(state.themeSlug)) {
                Box(modifier = Modifier.fillMaxSize()) {
                    if (!appUnlocked) {
                        ConsentNavGraph(
                            uiState = consentState,
                            viewModel = consentViewModel
                        )
                    } else {
                        // remember(viewModel) builds the Actions object once per ViewModel
                        // instance instead of on each recomposition. Plain bound references and
                        // the Reference wrapper classes all capture that same viewModel.
                        val actions = remember(viewModel) {
                            MainViewModel.Actions(
                                onTabSelected = viewModel::setActiveTab,
                                onRefresh = { viewModel.refreshDashboard() },
                                onShowLogin = { viewModel.openAuthDialog(registerMode = false) },
                                onShowRegister = { viewModel.openAuthDialog(registerMode = true) },
                                onDismissAuth = viewModel::closeAuthDialog,
                                onToggleAuthMode = viewModel::toggleAuthMode,
                                onLogin = viewModel::login,
                                onRegister = viewModel::register,
                                onSignupCompleted = viewModel::completeSignup,
                                onSelectBusinessPlan = viewModel::selectBusinessPlan,
                                onRefreshSubscriptionStatus = viewModel::refreshActiveSubscriptionStatus,
                                onLogout = viewModel::logout,
                                onAddToCart = viewModel::addToCart,
                                onChangeCartQuantity = viewModel::updateCartQuantity,
                                onPlaceOrder = viewModel::placeCartOrder,
                                onDirectOrder = viewModel::placeDirectOrder,
                                onRefreshOrders = viewModel::refreshOrders,
                                onOpenAccountInvoices = viewModel::openAccountInvoices,
                                onSubmitSupportMessage = viewModel::submitSupportMessage,
                                onLoadMoreShopItems = LoadMoreShopItemsReference(viewModel)::invoke,
                                onTrimShopItemsWindow = TrimShopItemsWindowReference(viewModel)::invoke,
                                onLoadMoreDiscoverItems = LoadMoreDiscoverItemsReference(viewModel)::invoke,
                                onTrimDiscoverWindow = TrimDiscoverWindowReference(viewModel)::invoke,
                                onRestartDiscoverFeed = RestartDiscoverFeedReference(viewModel)::invoke,
                                onDiscoverPageChanged = SetDiscoverPageReference(viewModel)::invoke,
                                onToggleDiscoverLike = ToggleDiscoverLikeReference(viewModel)::invoke,
                                onSearchQueryChange = SetSearchQueryReference(viewModel)::invoke,
                                onShopTypeFilterChange = SetShopTypeFilterReference(viewModel)::invoke,
                                onSelectItem = SelectItemReference(viewModel)::invoke,
                                onSelectBusiness = SelectBusinessReference(viewModel)::invoke,
                                onSelectManagedBusiness = SelectManagedBusinessReference(viewModel)::invoke,
                                onClearManagedBusinessSelection = ClearManagedBusinessSelectionReference(viewModel)::invoke,
                                onSelectConversation = SelectConversationReference(viewModel)::invoke,
                                onStartConversation = StartConversationReference(viewModel)::invoke,
                                onStartDashboardConversation = StartDashboardConversationReference(viewModel)::invoke,
                                onRefreshConversations = RefreshConversationsReference(viewModel)::invoke,
                                onSendMessage = SendMessageReference(viewModel)::invoke,
                                onDeleteMessage = DeleteMessageReference(viewModel)::invoke,
                                onDeleteConversation = DeleteConversationReference(viewModel)::invoke,
                                onBlockConversation = BlockConversationReference(viewModel)::invoke,
                                onUnblockConversation = UnblockConversationReference(viewModel)::invoke,
                                onMuteConversation = MuteConversationReference(viewModel)::invoke,
                                onUnmuteConversation = UnmuteConversationReference(viewModel)::invoke,
                                onCreateShopItem = viewModel::createShopItem,
                                onUpdateShopItem = viewModel::updateShopItem,
                                onDeleteShopItem = viewModel::deleteShopItem,
                                onUpdateOrderStatus = viewModel::updateOrderStatus,
                                onUpdateProfilePhoto = viewModel::updateProfilePhoto,
                                onUpdateProfile = viewModel::updateProfile,
                                onThemeSelected = viewModel::setThemeSlug,
                                onOptionalAnalyticsConsentChange = viewModel::setOptionalAnalyticsConsent,
                                onDismissCheckoutSuccess = viewModel::dismissCheckoutSuccess,
                                onDismissMessage = viewModel::dismissMessage,
                                onDismissSupportSubmissionConfirmation = viewModel::dismissSupportSubmissionConfirmation
                            )
                        }
                        // The in-app update callback reads versionDetails.value at click time
                        // rather than the collected snapshot, and it does nothing when info is
                        // null.
                        DaltalixApp(
                            state = state,
                            actions = actions,
                            onRequestInAppUpdate = {
                                appUpdateViewModel.versionDetails.value.info?.let(appUpdateViewModel::downloadUpdate)
                            },
                            appVersionDetails = versionDetails,
                            onCheckForUpdates = appUpdateViewModel::retryCheck
                        )
                    }

                    // Placed after the consent or main content inside the Box, so the overlay
                    // draws above whichever screen is shown. Closing the app from here finishes
                    // the activity.
                    AppUpdateOverlay(
                        state = updateState,
                        onDownloadOptional = appUpdateViewModel::downloadUpdate,
                        onDownloadRequired = appUpdateViewModel::downloadUpdate,
                        onDismissOptional = appUpdateViewModel::dismissOptionalUpdate,
                        onRetryCheck = appUpdateViewModel::retryCheck,
                        onContinueAfterError = appUpdateViewModel::continueAfterOptionalError,
                        onOpenInstallPermission = appUpdateViewModel::openInstallPermissionSettings,
                        onInstallReady = appUpdateViewModel::installReadyApk,
                        onCloseApp = this@MainActivity::finish
                    )
                }
            }
        }
    }

    /**
     * Opens a pending target once the app is unlocked: a shared item through openSharedItem, any
     * other target through openNotificationTarget. The target is then cleared so it opens once.
     */
    private fun handleNotificationTarget(
        target: NotificationTarget?,
        viewModel: MainViewModel,
        activity: MainActivity,
        appUnlocked: Boolean
    ) {
        // While the app is locked the target is left pending, and the effect retries it after
        // unlock.
        if (!appUnlocked || target == null) return
        val itemId = target.itemId
        // A non-blank item id takes precedence. For example, an intent carrying both itemId "42"
        // and a TARGET_TYPE opens item 42 through openSharedItem, and the notification fields are
        // ignored.
        if (!itemId.isNullOrBlank()) {
            viewModel.openSharedItem(itemId)
        } else {
            viewModel.openNotificationTarget(
                target.targetType,
                target.conversationUid,
                target.role,
                target.orderKey,
                target.businessId
            )
        }
        // Clearing the target here makes it open only once, even though the effect may run again.
        activity.pendingNotificationTarget = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this newest intent rather than the one that
        // launched the activity.
        setIntent(intent)
        // This always overwrites the pending target. An intent with nothing to open sets it to
        // null, which drops an earlier target that has not been opened yet.
        pendingNotificationTarget = intent.toNotificationTarget()
    }

    // Builds a target from notification extras or a shared item link; null when nothing to open.
    private fun Intent?.toNotificationTarget(): NotificationTarget? {
        if (this == null) return null
        val targetType = getStringExtra("daltalix.notification.TARGET_TYPE")
        val conversationUid = getStringExtra("daltalix.notification.CONVERSATION_UID")
        val role = getStringExtra("daltalix.notification.ROLE")
        val orderKey = getStringExtra("daltalix.notification.ORDER_KEY")
        val businessId = getStringExtra("daltalix.notification.BUSINESS_ID")
        // An id parsed from the link data wins. The "item_id" extra is used only when data is null
        // or yields no id.
        val itemId = data?.toSharedItemId() ?: getStringExtra("item_id")
        // Role and business id are not part of this check, so an intent whose only extras are ROLE
        // or BUSINESS_ID produces null.
        if (targetType.isNullOrBlank() &&
            conversationUid.isNullOrBlank() &&
            orderKey.isNullOrBlank() &&
            itemId.isNullOrBlank()
        ) {
            return null
        }
        return NotificationTarget(targetType, conversationUid, role, orderKey, businessId, itemId)
    }
}

private fun Uri.toSharedItemId(): String? {
    // The "id" parameter is preferred over "product_uid", and a blank value counts as missing.
    val explicitId = getQueryParameter("id")
        ?.takeIf { it.isNotBlank() }
        ?: getQueryParameter("product_uid")?.takeIf { it.isNotBlank() }

    // Lowercasing with Locale.ROOT keeps the comparisons below independent of the device language;
    // a Turkish locale, for example, would otherwise change how "I" is lowercased.
    val scheme = scheme?.lowercase(Locale.ROOT).orEmpty()
    val host = host?.lowercase(Locale.ROOT).orEmpty()
    val path = pathSegments

    // For the custom scheme, "item" links prefer the first path segment over the query. "shop"
    // links prefer the query, and otherwise take the segment after the first "item".
    if (scheme == "daltalix") {
        return when (host) {
            "item" -> path.firstOrNull()?.takeIf { it.isNotBlank() } ?: explicitId
            "shop" -> explicitId ?: path
                .dropWhile { !it.equals("item", ignoreCase = true) }
                .drop(1)
                .firstOrNull()
                ?.takeIf { it.isNotBlank() }
            else -> explicitId
        }
    }

    // Any scheme reaches this point, so both http and https are accepted, but only these exact
    // hosts pass. Other subdomains return null.
    if (host !in setOf("daltalix.com", "www.daltalix.com", "wroko.sr", "www.wroko.sr")) return null
    // Matches "item" or "item.php" in any letter case. The index is -1 when neither segment is
    // present.
    val itemIndex = path.indexOfFirst {
        it.equals("item", ignoreCase = true) || it.equals("item.php", ignoreCase = true)
    }
    // A query id still wins here. With no "item" segment the index is -1, so getOrNull(0) may
    // return the first segment, but takeIf rejects it. For example, /about gives null, while
    // /item/55 has index 0 and gives "55".
    return explicitId
        ?: path.getOrNull(itemIndex + 1)?.takeIf { itemIndex >= 0 && it.isNotBlank() }
}
