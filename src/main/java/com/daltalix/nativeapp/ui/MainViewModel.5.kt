package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.SessionStore
import com.daltalix.nativeapp.data.ThemePreferenceStore
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.Session
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.onboarding.consent.ConsentRepository
import com.daltalix.nativeapp.plans.BillingPeriod
import com.daltalix.nativeapp.ui.theme.DaltalixThemes
import com.daltalix.nativeapp.util.BackgroundNotificationScheduler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = DaltalixRepository()
    private val sessionStore: SessionStore
    private val themePreferenceStore: ThemePreferenceStore
    private val consentRepository: ConsentRepository
    private val _uiState: MutableStateFlow<MainUiState>
    val uiState: StateFlow<MainUiState>

    fun refreshActiveSubscriptionStatus() {
        // Returns silently when there is no active business or management id.
        val business = activeManagedBusiness(uiState.value) ?: return
        val managementId = primaryManagementId(business) ?: return
        // A failed probe only sets a message. No request is started and isRefreshingSubscription
        // is left as it was.
        if (!probeConnectivityForRefresh()) {
            _uiState.update {
                it.copy(businessDataMessage = "Status kan niet worden vernieuwd. Controleer je internetverbinding.")
            }
        } else viewModelScope.launch {
            // Clear the previous error so a stale failure does not stay visible after this
            // refresh.
            _uiState.update { it.copy(isRefreshingSubscription = true, businessDataError = null) }
            repository.getSubscriptionState(managementId)
                .onSuccess { subscription ->
                    applySubscriptionStateToBusiness(subscription)
                    _uiState.update { it.copy(isRefreshingSubscription = false, businessDataMessage = "Abonnementsstatus vernieuwd") }
                }
                .onFailure { throwable -> _uiState.update { it.copy(isRefreshingSubscription = false, businessDataError = throwable.message ?: "Status kon niet worden vernieuwd.") } }
        }
    }

    fun logout() {
        // Clear the API token, stored session and background notifications before resetting state,
        // so no later request or notification uses the old account.
        ApiClient.setAuthToken(null)
        sessionStore.clear()
        BackgroundNotificationScheduler.cancel(getApplication())
        // Drop all account-bound state and return to the home tab
        _uiState.update {
            it.copy(
                currentTab = MainTab.Home,
                businesses = emptyList(),
                reservations = emptyList(),
                orders = emptyList(),
                auditLog = emptyList(),
                inventoryItems = emptyList(),
                upcomingEvents = emptyList(),
                user = null,
                authToken = null,
                likedItemIds = emptySet(),
                checkoutUrl = null,
                activeSubscription = null,
                businessDataMessage = "Je bent uitgelogd",
                unreadNotificationCount = 0,
                notifications = emptyList(),
                listingWizardDraft = null,
                selectedOrderPlan = BillingPeriod.Month,
                roadmapIdeas = emptyList(),
            ).withAccountLikedItems(emptyList())
        }
    }

    fun updateProfilePhoto(profilePhoto: MultipartBody.Part) {
        val token = uiState.value.authToken?.takeIf { it.isNotBlank() } ?: run {
            _uiState.update { it.copy(businessDataError = "Log eerst in om je profielfoto te wijzigen") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(loadingProfilePhoto = true, businessDataError = null) }
            repository.uploadProfilePhoto(profilePhoto)
                .onSuccess { response ->
                    val user = response.user ?: uiState.value.user
                    // The token read before launch is saved with the user. The response user is
                    // preferred, then the user already in state. If neither exists, the stored
                    // session is left unchanged.
                    if (user != null) sessionStore.save(Session(token, user))
                    _uiState.update {
                        it.copy(loadingProfilePhoto = false, user = user, businessDataMessage = response.message ?: "Profielfoto bijgewerkt")
                    }
                }
                .onFailure { throwable -> _uiState.update { it.copy(loadingProfilePhoto = false, businessDataError = throwable.message) } }
        }
    }

    fun updateProfile(fullName: String, phone: String) {
        val token = uiState.value.authToken?.takeIf { it.isNotBlank() } ?: run {
            _uiState.update { it.copy(businessDataError = "Log eerst in om je profiel te wijzigen") }
            return
        }
        val current = uiState.value.user ?: run {
            _uiState.update { it.copy(businessDataError = "Geen profiel gevonden") }
            return
        }
        val updated = current.copy(
            fullName = fullName.trim().ifBlank { current.fullName },
            phone = phone.trim().ifBlank { null },
        )
        // The change is saved only to the session store and state. No repository call is made.
        sessionStore.save(Session(token, updated))
        _uiState.update {
            it.copy(user = updated, businessDataMessage = "Profielgegevens bijgewerkt")
        }
    }

    fun setThemeSlug(slug: String) {
        val theme = DaltalixThemes.bySlug(slug)
        // The resolved theme's slug is stored rather than the raw input, so the store and state
        // always hold the same value.
        themePreferenceStore.saveThemeSlug(theme.slug)
        _uiState.update {
            it.copy(appearanceColorSlug = theme.slug, businessDataMessage = "Thema gewijzigd naar ${theme.name}")
        }
    }

    fun setOptionalAnalyticsConsent(enabled: Boolean) {
        // The update runs in viewModelScope and is not awaited, and UI state is not changed here.
        viewModelScope.launch { consentRepository.updateOptionalAnalyticsConsent(enabled) }
    }

    fun selectItem(item: ShopItem?) {
        _uiState.update {
            it.copy(
                selectedItem = item,
                selectedBusiness = if (item != null) null else it.selectedBusiness,
            )
        }
        if (item != null) loadShopItemDetail(item.id)
    }

}
