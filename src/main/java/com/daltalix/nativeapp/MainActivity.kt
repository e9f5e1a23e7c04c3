package com.daltalix.nativeapp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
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
     * Held as Compose state so that assigning a new target in onNewIntent relaunches the
     * LaunchedEffect keyed on it.
     */
    private var pendingNotificationTarget by mutableStateOf<NotificationTarget?>(null)

    /**
     * Registered as a property initializer because a launcher must be registered before the
     * activity is started. The grant result is ignored.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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

        // Read before setContent so the first composition already sees the launch target.
        pendingNotificationTarget = intent.toNotificationTarget()
        // On API 26 and above a notification can only be posted to an existing channel, so the
        // channel is created before scheduling or token registration can lead to one.
        NotificationHelper.createNotificationChannel(this)
        BackgroundNotificationScheduler.schedule(this)
        PushTokenRegistrar.refreshAndRegister(this)
        requestNotificationPermission()

        setContent {
            // These view models are scoped to this activity, so they and their state survive
            // configuration changes.
            val viewModel: MainViewModel = viewModel()
            val consentViewModel: ConsentViewModel = viewModel()
            val appUpdateViewModel: AppUpdateViewModel = viewModel()

            val state by viewModel.uiState.collectAsState()
            val consentState by consentViewModel.uiState.collectAsState()
            val appUnlocked by consentViewModel.appUnlocked.collectAsState()
            val updateState by appUpdateViewModel.uiState.collectAsState()
            val versionDetails by appUpdateViewModel.versionDetails.collectAsState()

            // Restarts whenever either key changes. A target that arrives while consent is pending
            // is passed again once appUnlocked becomes true, and a target from a new intent is
            // passed without recreating the activity.
            LaunchedEffect(appUnlocked, pendingNotificationTarget) {
                handleNotificationTarget(
                    target = pendingNotificationTarget,
                    viewModel = viewModel,
                    activity = this@MainActivity,
                    appUnlocked = appUnlocked
                )
            }

            DaltalixTheme(theme = DaltalixThemes.bySlug(state.themeSlug)) {
                Box(modifier = Modifier.fillMaxSize()) {
                    // Until consent unlocks the app, only the consent flow is composed and the
                    // main app and its actions are never built.
                    if (!appUnlocked) {
                        ConsentNavGraph(
                            state = consentState,
                            viewModel = consentViewModel
                        )
                    } else {
                        // Keyed on viewModel so one Actions instance is reused across
                        // recompositions. A new one is built only if the view model instance
                        // changes.
                        val actions = remember(viewModel) {
                            MainViewModel.Actions(
                                onLoadAppData = viewModel::loadAppData,
                                onRefreshData = viewModel::refreshData,
                                onOpenSignIn = { viewModel.openAuthDialog(register = false) },
                                onOpenSignUp = { viewModel.openAuthDialog(register = true) },
                                onCloseAuth = viewModel::closeAuthDialog,
                                onAuthModeChange = viewModel::setAuthRegisterMode,
                                onSendVerificationCode = viewModel::sendVerificationCode,
                                onSubmitLogin = viewModel::submitLogin,
                                onSubmitRegister = viewModel::submitRegister,
                                onSubmitPasswordReset = viewModel::submitPasswordReset,
                                onSetAuthInputValue = viewModel::setAuthInputValue,
                                onReplaceModal = viewModel::replaceModal,
                                onCloseModal = viewModel::closeModal,
                                onSelectTab = viewModel::setActiveTab,
                                onToggleNavbar = viewModel::toggleNavbar,
                                onCloseNavbar = viewModel::closeNavbar,
                                onToggleSearch = viewModel::toggleSearch,
                                onSetQuickSearch = viewModel::setQuickSearch,
                                onSubmitAdvancedSearch = viewModel::submitAdvancedSearch,
                                onResetAdvancedSearch = viewModel::resetAdvancedSearch,
                                onSetTheme = viewModel::setTheme,
                                onToggleTheme = viewModel::toggleThemePreference,
                                onLogout = viewModel::logout,
                                onOpenConversations = viewModel::openConversations,
                                onOpenConversation = viewModel::openConversation,
                                onCloseConversationDetail = viewModel::closeConversationDetail,
                                onSendMessage = viewModel::sendMessage,
                                onSubmitConversationReport = viewModel::submitConversationReport,
                                onMuteConversation = viewModel::muteConversation,
                                onUnmuteConversation = viewModel::unmuteConversation,
                                onBlockConversationUser = viewModel::blockConversationUser,
                                onUnblockConversationUser = viewModel::unblockConversationUser,
                                onAcceptOrder = viewModel::acceptOrder,
                                onRejectOrder = viewModel::rejectOrder,
                                onCounterOffer = viewModel::counterOffer,
                                onCompleteOrder = viewModel::completeOrder,
                                onDeliverOrder = viewModel::deliverOrder,
                                onOpenOrderActionMenu = viewModel::openOrderActionMenu,
                                onSubmitBusinessReview = viewModel::submitBusinessReview,
                                onSubmitRequestQuote = viewModel::submitRequestQuote,
                                onOpenBusiness = viewModel::openBusiness,
                                onOpenProfile = viewModel::openProfile,
                                onUpdateSiteSearch = viewModel::updateSiteSearch,
                                onSubmitSiteSearch = viewModel::submitSiteSearch,
                                onResetSiteSearch = viewModel::resetSiteSearch,
                                onLoadBusinessOrders = viewModel::loadBusinessOrders,
                                onOpenBusinessManageTab = viewModel::openBusinessManageTab,
                                onUpdateBusinessIdentity = viewModel::updateBusinessIdentity,
                                onUpdateBusinessPlan = viewModel::updateBusinessPlan,
                                onUpdateBusinessAutomation = viewModel::updateBusinessAutomation,
                                onOpenBusinessInventoryForm = viewModel::openBusinessInventoryForm,
                                onUpdateBusinessInventoryForm = viewModel::updateBusinessInventoryForm,
                                onSubmitBusinessInventoryForm = viewModel::submitBusinessInventoryForm,
                                onOpenBusinessSettingsTab = viewModel::openBusinessSettingsTab
                            )
                        }
                        DaltalixApp(
                            state = state,
                            actions = actions,
                            onRequestInAppUpdate = appUpdateViewModel::requestImmediateUpdate,
                            appVersionDetails = versionDetails,
                            onCheckForUpdates = appUpdateViewModel::refreshUpdateState
                        )
                    }

                    // Placed after the consent/main branch inside the Box, so it draws above
                    // whichever of the two is shown.
                    AppUpdateOverlay(
                        state = updateState,
                        onDismissOptional = appUpdateViewModel::dismissOptionalBanner,
                        onDismissError = appUpdateViewModel::dismissStatus,
                        onOpenBackup = appUpdateViewModel::openBackup,
                        onOpenStore = appUpdateViewModel::openStore,
                        onRetryUpdate = appUpdateViewModel::retryUpdate,
                        onCompleteFlexibleUpdate = appUpdateViewModel::completeFlexibleUpdate,
                        onUseExistingVersion = appUpdateViewModel::dismissStatus,
                        onExit = this@MainActivity::finish
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes later reads of intent return this one instead of the intent that launched the
        // activity.
        setIntent(intent)
        // A new intent replaces any pending target, including with null when it carries nothing to
        // open.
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
        // A shared item link in the intent data takes precedence over an item_id extra.
        val itemId = data?.toSharedItemId() ?: getStringExtra("item_id")
        // Role and business id alone never make a target. At least one of type, conversation,
        // order or item must be non-blank. Blank values that pass this check are kept as they are.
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
