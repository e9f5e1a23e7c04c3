package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.OfflineCacheStore
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.Conversation
import com.daltalix.nativeapp.data.model.SupportContactRequest
import com.daltalix.nativeapp.data.model.SupportMessageRequest
import com.daltalix.nativeapp.util.NotificationHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(app: Application) : AndroidViewModel(app) {
    private val repository = DaltalixRepository()
    private val cacheStore = OfflineCacheStore(app)
    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    fun dismissCheckoutSuccess() {
        _uiState.update {
            it.copy(
                checkoutSuccess = null,
            )
        }
    }

    fun openAccountInvoices() {
        _uiState.update {
            it.copy(
                activeTab = MainTab.Account,
                cart = emptyList(),
                catalogDetailListing = null,
                catalogDetailSeller = null,
                selectedConversation = null,
                accountNavigationTarget = "invoices_${nowMillis()}",
            )
        }
        loadOrders(forceRefresh = true)
    }

    fun submitSupportMessage(
        type: SupportMessageType,
        contactName: String,
        contactEmail: String,
        contactPhone: String,
        messageBody: String,
    ) {
        val cleanMessage = messageBody.trim()
        // The trimmed text is what gets sent, so whitespace-only input is rejected here.
        if (cleanMessage.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Vul eerst je bericht in.") }
            return
        }
        // Empty contact fields fall back to the signed-in user's details.
        val user = uiState.value.user
        val resolvedName = contactName.trim().ifBlank { user?.fullName?.trim().orEmpty() }
        val resolvedEmail = contactEmail.trim().ifBlank { user?.email?.trim().orEmpty() }
        val resolvedPhone = contactPhone.trim().ifBlank { user?.phone?.trim().orEmpty() }
        // At least one contact channel must be known, either typed in or taken from the profile.
        if (resolvedName.isBlank() && resolvedEmail.isBlank() && resolvedPhone.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Vul minimaal je naam, e-mailadres of telefoonnummer in.") }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(supportSubmitting = true, errorMessage = null) }
            val request = SupportMessageRequest(
                category = type.apiValue,
                typeKey = type.title,
                subject = type.subject,
                message = cleanMessage,
                contactDetails = SupportContactRequest(
                    name = resolvedName.ifBlank { null },
                    email = resolvedEmail.ifBlank { null },
                    phone = resolvedPhone.ifBlank { null },
                ),
                appVersion = "1.1.4",
                appBuild = "15",
            )
            repository.submitSupportMessage(request)
                .onSuccess {
                    val successTitle = if (type == SupportMessageType.Report) {
                        "Bedankt voor je melding"
                    } else {
                        "Bedankt voor je bericht"
                    }
                    val successMessage = if (type == SupportMessageType.Report) {
                        "Beste gebruiker,\n\nDank voor je melding. We hebben je probleemrapport ontvangen en nemen het in behandeling. Als we extra informatie nodig hebben, nemen we contact met je op via de opgegeven gegevens.\n\nMet vriendelijke groet,\nDaltalix"
                    } else {
                        "Beste gebruiker,\n\nDank voor je bericht. We hebben je contactverzoek ontvangen en nemen het in behandeling. Als een reactie nodig is, nemen we contact met je op via de opgegeven gegevens.\n\nMet vriendelijke groet,\nDaltalix"
                    }
                    // On success, browsing state is reset and the app returns to Home, where the
                    // confirmation is shown.
                    _uiState.update {
                        it.copy(
                            supportSubmitting = false,
                            activeTab = MainTab.Home,
                            cart = emptyList(),
                            catalogDetailListing = null,
                            catalogDetailSeller = null,
                            selectedConversation = null,
                            successMessage = null,
                            errorMessage = null,
                            supportSubmissionConfirmation = SupportSubmissionConfirmation(
                                category = type,
                                title = successTitle,
                                message = successMessage,
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            supportSubmitting = false,
                            errorMessage = error.message ?: "Bericht kon niet worden verstuurd.",
                        )
                    }
                }
        }
    }

    fun refreshOrders() {
        // Connectivity is probed before the reloads, which all force a network fetch.
        probeConnectivityForRefresh()
        loadOrders(forceRefresh = true)
        // On the Dashboard, the seller order list is refreshed too.
        if (uiState.value.activeTab == MainTab.Dashboard) {
            loadDashboardOrders(forceRefresh = true)
        }
    }

    fun refreshConversations() {
        probeConnectivityForRefresh()
        if (uiState.value.activeTab == MainTab.Dashboard) {
            loadDashboardConversations(forceRefresh = true)
        } else {
            loadCustomerConversations(forceRefresh = true)
        }
        // An open chat also reloads its messages, not only the conversation list.
        uiState.value.selectedConversation?.let { conversation ->
            loadMessages(conversation.conversationUid, forceRefresh = true)
        }
    }

    fun openNotificationTarget(
        targetType: String?,
        conversationUid: String?,
        role: String?,
        orderKey: String?,
        businessId: String?,
    ) {
        when {
            // Order matters here: a non-blank conversationUid opens the chat even when targetType
            // is "order". If neither branch matches, nothing happens.
            targetType == "message" ||
                !conversationUid.isNullOrBlank() -> openConversationNotification(conversationUid, role)
            targetType == "order" ||
                !orderKey.isNullOrBlank() -> openOrderNotification(role, businessId, orderKey)
        }
    }

    private fun openConversationNotification(conversationUid: String?, role: String?) {
        // A missing or blank uid, a signed-out user or a user without a cache key ends the call
        // silently, with no state change.
        val normalizedUid = conversationUid?.takeIf { it.isNotBlank() } ?: return
        val user = uiState.value.user ?: return
        val userKey = cacheKey(user) ?: return
        // Matching is case-insensitive and accepts both spellings. A null or unknown role is
        // treated as a customer chat.
        val isSellerChat = role.equals(
            "entrepreneur",
            ignoreCase = true,
        ) || role.equals("seller", ignoreCase = true)
        val normalizedRole = if (isSellerChat) "entrepreneur" else "customer"
        val cachedMessages = cacheStore.loadMessages(userKey, normalizedUid)
        val cachedConversation = cachedMessages?.conversation
        val listedConversation = if (isSellerChat) {
            uiState.value.dashboardConversations.firstOrNull {
                it.conversationUid == normalizedUid
            }
        } else {
            uiState.value.conversations.firstOrNull {
                it.conversationUid == normalizedUid
            }
        }
        // Prefer the loaded list entry, then the cached copy, and finally a bare stub, so the chat
        // opens even before any data exists.
        val fallbackConversation = listedConversation
            ?: cachedConversation
            ?: Conversation(conversationUid = normalizedUid, role = normalizedRole)
        val normalizedBusinessId = fallbackConversation.businessId?.takeIf { it.isNotBlank() }

        _uiState.update { state ->
            state.copy(
                activeTab = if (isSellerChat) MainTab.Dashboard else MainTab.Messages,
                activeManagedBusinessId = if (isSellerChat && normalizedBusinessId != null) {
                    normalizedBusinessId
                } else {
                    state.activeManagedBusinessId
                },
                catalogDetailListing = null,
                catalogDetailSeller = null,
                // The opened chat is shown as read.
                selectedConversation = fallbackConversation.copy(unreadCount = 0),
            )
        }

        // Marking the chat read in the cache comes before the reloads below, so they do not start
        // from a stale unread count.
        markConversationReadLocally(userKey, normalizedUid)
        if (isSellerChat) {
            loadDashboardConversations(forceRefresh = true)
        } else {
            loadCustomerConversations(forceRefresh = true)
        }
        loadMessages(normalizedUid, forceRefresh = true)
    }

    private fun openOrderNotification(
        role: String?,
        businessId: String?,
        orderKey: String?,
    ) {
        val isSellerNotification = role.equals(
            "seller",
            ignoreCase = true,
        ) || role.equals("entrepreneur", ignoreCase = true)
        // The notification for this order is dismissed before navigating, whether the user is a
        // seller or a customer.
        NotificationHelper.cancelOrderNotification(getApplication(), orderKey)

        _uiState.update { state ->
            state.copy(
                activeTab = if (isSellerNotification) MainTab.Dashboard else MainTab.Account,
                cart = emptyList(),
                catalogDetailListing = null,
                catalogDetailSeller = null,
                selectedConversation = null,
                accountNavigationTarget = if (isSellerNotification) {
                    state.accountNavigationTarget
                } else {
                    "invoices_${nowMillis()}"
                },
                dashboardNavigationTarget = if (isSellerNotification) {
                    "incoming_${nowMillis()}"
                } else {
                    state.dashboardNavigationTarget
                },
                activeManagedBusinessId = if (isSellerNotification && !businessId.isNullOrBlank()) {
                    businessId
                } else {
                    state.activeManagedBusinessId
                },
            )
        }

        if (isSellerNotification) {
            loadDashboardOrders(forceRefresh = true)
        } else {
            loadOrders(forceRefresh = true)
        }
    }

}
