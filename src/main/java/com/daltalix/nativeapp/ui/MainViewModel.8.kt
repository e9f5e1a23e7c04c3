package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.CartItem
import com.daltalix.nativeapp.data.model.CheckoutItemRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = DaltalixRepository()
    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    private fun placeOrder(
        items: List<CheckoutItemRequest>,
        clearCart: Boolean
    ) {
        viewModelScope.launch {
            // Clears any earlier error before the request starts.
            _uiState.update {
                it.copy(
                    isPlacingOrder = true,
                    error = null
                )
            }

            repository.placeOrder(items)
                .onSuccess { result ->
                    _uiState.update { current ->
                        current.copy(
                            isPlacingOrder = false,
                            lastCheckoutResult = result,
                            cartItems = if (clearCart) emptyList() else current.cartItems
                        )
                    }
                    // Orders are reloaded so the new order appears without waiting for a manual
                    // refresh.
                    loadOrders(forceRefresh = true)
                }
                .onFailure { error ->
                    _uiState.update {
                        // On failure the cart is left untouched so the user can retry.
                        it.copy(
                            isPlacingOrder = false,
                            error = error.message
                        )
                    }
                }
        }
    }

    private fun CartItem.toCheckoutItemRequest(): CheckoutItemRequest? {
        // Zero or negative quantities give null, so the caller can leave these lines out of the
        // order.
        if (quantity <= 0) {
            return null
        }
        // Prefers productUid and falls back to the shop item id. A blank value counts as absent,
        // and with neither present the item is dropped as null.
        val itemUid = shopItem.productUid?.takeIf(String::isNotBlank)
            ?: shopItem.id.takeIf(String::isNotBlank)
            ?: return null

        return CheckoutItemRequest(
            itemUid,
            shopItem.id.takeIf(String::isNotBlank),
            shopItem.id.takeIf(String::isNotBlank),
            shopItem.id.takeIf(String::isNotBlank),
            shopItem.businessId?.takeIf(String::isNotBlank) ?: shopItem.business?.id?.takeIf(String::isNotBlank),
            shopItem.itemType.takeIf(String::isNotBlank),
            quantity
        )
    }

    fun createShopItem(
        title: String,
        description: String,
        price: String,
        currency: String,
        itemType: String,
        productSector: String? = null,
        productCategory: String? = null,
        serviceSector: String? = null,
        serviceCategory: String? = null,
        imagePart: MultipartBody.Part?
    ) {
        // All checks below read this one snapshot of the state.
        val currentState = uiState.value
        val manageableBusinesses = currentState.managedBusinesses()
        val activeManageBusiness = currentState.activeManagedBusiness()
        // A business must be chosen only when more than one is manageable. With one or none, a
        // null active business still continues.
        if (manageableBusinesses.size > 1 && activeManageBusiness == null) {
            _uiState.update {
                it.copy(error = "Selecteer eerst welke onderneming je wilt beheren")
            }
            return
        }
        val effectivePlan = effectiveLimitPlan(activeManageBusiness)
        val ownedItemsCount = currentState.contextShopItems
            .filter { it.isSoldBy(currentState.user, currentState.ownedShopItemKeys) }
            .count { it.belongsToBusiness(activeManageBusiness) }
        // The limit is reached at equality. With maxItems 10 and 10 owned items, an eleventh is
        // refused.
        if (ownedItemsCount >= effectivePlan.maxItems) {
            _uiState.update {
                it.copy(error = planLimitMessage(effectivePlan.tier))
            }
            return
        }

        // Accepts a decimal comma, so "12,50" parses as 12.5. Blank or non-numeric input gives
        // null.
        val parsedPrice = price.replace(',', '.').trim().toDoubleOrNull()
        if (parsedPrice == null || parsedPrice < 0) {
            _uiState.update {
                it.copy(error = "Vul een geldige prijs in")
            }
            return
        }
        // A null priceCap means no cap. A price equal to the cap is still allowed.
        effectivePlan.priceCap?.let { cap ->
            if (parsedPrice > cap) {
                _uiState.update {
                    it.copy(error = "Starter behoudt een prijsplafond van SRD $cap per geprijsd item.")
                }
                return
            }
        }

        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isSavingItem = true,
                    error = null
                )
            }

            repository.createShopItem(
                title = title,
                description = description,
                price = price,
                currency = currency,
                itemType = itemType,
                productSector = productSector,
                productCategory = productCategory,
                serviceSector = serviceSector,
                serviceCategory = serviceCategory,
                imagePart = imagePart,
                businessUid = activeManageBusiness?.primaryManagementId()
            )
                .onSuccess { createdItem ->
                    _uiState.update { current ->
                        current.copy(
                            isSavingItem = false,
                            shopItems = listOf(createdItem) + current.shopItems.filterNot {
                                // The new item goes first, and any entry with the same management
                                // key is removed so the list holds no duplicate.
                                it.managementKey() == createdItem.managementKey()
                            },
                            contextShopItems = listOf(createdItem) + current.contextShopItems.filterNot {
                                it.managementKey() == createdItem.managementKey()
                            },
                            ownedShopItemKeys = current.ownedShopItemKeys + createdItem.managementKey(),
                            userMessage = "Item succesvol toegevoegd",
                            lastSessionCreatedAtEpochMillis = nowMillis()
                        )
                    }
                    // A forced reload brings the local list in line with the server after the
                    // optimistic insert.
                    loadShopItems(forceRefresh = true)
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isSavingItem = false,
                            error = error.message
                        )
                    }
                }
        }
    }

}
