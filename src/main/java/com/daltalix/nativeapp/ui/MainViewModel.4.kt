package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.SessionStore
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.Session
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.plans.BillingPeriod
import com.daltalix.nativeapp.plans.PlanPricing
import com.daltalix.nativeapp.plans.PlanUiModel
import com.daltalix.nativeapp.util.BackgroundNotificationScheduler
import com.daltalix.nativeapp.util.PushTokenRegistrar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds MainUiState for the main screen; sign-up stores the session, then starts notification
 * scheduling and data loading.
 */
class MainViewModel(
    application: Application,
    private val sessionStore: SessionStore,
) : AndroidViewModel(application) {
    private val repository = DaltalixRepository()

    private val _uiState = MutableStateFlow(MainUiState())
    private val uiState: StateFlow<MainUiState> = _uiState

    fun register(
        fullName: String,
        email: String,
        password: String,
        phone: String,
        address: String?,
        district: String?,
    ) {
        viewModelScope.launch {
            // Both the success and failure paths reset authLoading.
            _uiState.update { it.copy(authLoading = true, errorMessage = null) }
            repository.register(
                fullName = fullName,
                email = email,
                password = password,
                phone = phone,
                address = address,
                district = district,
            ).onSuccess { response ->
                val session = Session(
                    token = response.token.orEmpty(),
                    user = response.user!!,
                )
                // The token is set on ApiClient before the loads below so their requests carry it.
                ApiClient.setAuthToken(session.token)
                sessionStore.save(session)
                BackgroundNotificationScheduler.schedule(getApplication())
                PushTokenRegistrar.refreshAndRegister(getApplication())
                _uiState.update {
                    it.copy(
                        currentTab = MainTab.Home,
                        user = session.user,
                        token = session.token,
                        showLogin = false,
                        authLoading = false,
                        noticeMessage = "Account aangemaakt",
                    )
                }
                // These loads run after the state update, so they see the new user and token.
                loadCachedUserData(cacheKey(session.user))
                loadLikedItems(forceRefresh = true)
                loadContextShopItemsForManagedBusinesses(forceRefresh = true)
                loadOrders(forceRefresh = true)
                loadDashboardOrders(forceRefresh = true)
                loadCustomerConversations(forceRefresh = true)
                loadDashboardConversations(forceRefresh = true)
                syncPendingConsent()
                syncPendingMessages()
            }.onFailure { error ->
                _uiState.update { it.copy(authLoading = false, errorMessage = error.message) }
            }
        }
    }


    fun completeSignup(
        session: Session,
        hasBusiness: Boolean,
        redirectType: String?,
        selectedPlanTier: String? = null,
        billingPeriod: String? = null,
        successMessage: String? = null,
    ) {
        val updatedUser = session.user.copy(
            hasBusiness = hasBusiness,
        )
        val normalizedSession = session.copy(user = updatedUser)
        // Set before refreshDashboard and the loads below so they use this session's token.
        ApiClient.setAuthToken(normalizedSession.token)
        sessionStore.save(normalizedSession)
        // Null when no plan was chosen; otherwise the tier is kept only in normalized form.
        val normalizedPlanTier = selectedPlanTier?.let { PlanPricing.normalizeTier(it) }
        // A chosen plan or business onboarding continues on the dashboard.
        val initialTab = when {
            // A chosen plan tier outranks redirectType, so "home" only applies when no tier is
            // set.
            normalizedPlanTier != null || redirectType == "business_onboarding" -> MainTab.Dashboard
            redirectType == "home" -> MainTab.Home
            else -> MainTab.Account
        }
        _uiState.update {
            it.copy(
                user = updatedUser,
                token = normalizedSession.token,
                currentTab = initialTab,
                showLogin = false,
                showSignup = false,
                authLoading = false,
                noticeMessage = successMessage ?: when {
                    // An existing business takes precedence over a pending plan choice for the
                    // notice.
                    hasBusiness -> "Je account en onderneming zijn aangemaakt"
                    normalizedPlanTier != null -> "Je pakketkeuze staat klaar. Rond nu je bedrijfsprofiel af."
                    else -> "Welkom! Je account is aangemaakt."
                },
                selectedOnboardingPlanTier = normalizedPlanTier,
                selectedOnboardingBillingPeriod = BillingPeriod.from(billingPeriod),
            )
        }
        // Only a user with a business gets a dashboard refresh here.
        if (hasBusiness) {
            refreshDashboard()
        }
        BackgroundNotificationScheduler.schedule(getApplication())
        PushTokenRegistrar.refreshAndRegister(getApplication())
        syncPendingConsent()
        loadCachedUserData(cacheKey(updatedUser))
        loadLikedItems(forceRefresh = true)
        loadContextShopItemsForManagedBusinesses(forceRefresh = true)
    }

    fun selectBusinessPlan(
        tier: String,
        billingPeriod: BillingPeriod,
    ) {
        // State and request use plan.tier from PlanPricing rather than the raw argument.
        val plan: PlanUiModel = PlanPricing.forTier(tier)
        val business = activeManagedBusiness(uiState.value)
        // Without a managed business no request is sent; the choice stays in state until the
        // business profile exists.
        if (business == null) {
            _uiState.update {
                it.copy(
                    selectedOnboardingPlanTier = plan.tier,
                    selectedOnboardingBillingPeriod = billingPeriod,
                    noticeMessage = "${plan.name} gekozen. Rond je bedrijfsprofiel af om verder te gaan.",
                    currentTab = MainTab.Dashboard,
                )
            }
            return
        }
        // Without a management id nothing happens: no request, no loading flag and no message.
        val businessId = primaryManagementId(business) ?: return

        viewModelScope.launch {
            // Clearing errorMessage keeps an earlier failure from showing beside this request.
            _uiState.update { it.copy(dashboardActionLoading = true, errorMessage = null) }
            repository.createUpgradeRequest(
                businessId = businessId,
                tier = plan.tier,
                billingPeriod = billingPeriod.apiValue,
            ).onSuccess { response ->
                response.subscription?.let(::applySubscriptionStateToBusiness)
                _uiState.update {
                    it.copy(
                        dashboardActionLoading = false,
                        noticeMessage = response.message ?: "Upgrade naar ${plan.name} in afwachting van betaling.",
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        dashboardActionLoading = false,
                        errorMessage = error.message ?: "Kon openstaande betaling niet aanmaken",
                    )
                }
            }
        }
    }
}
