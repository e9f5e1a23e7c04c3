package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.Order
import com.daltalix.nativeapp.data.model.ShopItem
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

    fun updateShopItem(
        item: ShopItem,
        title: String,
        description: String,
        price: String,
        currency: String,
        itemType: String,
        productSector: String?,
        productCategory: String?,
        serviceSector: String?,
        serviceCategory: String?,
        imagePart: MultipartBody.Part?,
    ) {
        // Price checks run before any request is launched, so a rejected price never sets the
        // updating key.
        val effectivePlan = effectiveLimitPlan(activeManagedBusiness(uiState.value), item.business?.planTier)
        // A comma is accepted as the decimal separator, so "12,50" parses as 12.5. Surrounding
        // spaces are trimmed before parsing.
        val parsedPrice = price.replace(',', '.').trim().toDoubleOrNull()
        // Zero is a valid price; only negative or unparseable input is rejected.
        if (parsedPrice == null || parsedPrice < 0) {
            _uiState.update { it.copy(errorMessage = "Vul een geldige prijs in") }
            return
        }
        val priceCap = effectivePlan.priceCap
        // A null cap means no limit. The cap itself is allowed: with a cap of 500, 500 passes and
        // 500.01 is rejected.
        if (priceCap != null && parsedPrice > priceCap) {
            _uiState.update { it.copy(errorMessage = "Starter behoudt een prijsplafond van SRD $priceCap per geprijsd item.") }
            return
        }
        viewModelScope.launch {
            // The key marks which item shows as busy. Clearing errorMessage here keeps an earlier
            // error from showing during the new request.
            _uiState.update { it.copy(updatingShopItemKey = managementKey(item), errorMessage = null) }
            repository.updateShopItem(item, title, description, price, currency, itemType, productSector, productCategory, serviceSector, serviceCategory, imagePart)
                .onSuccess { updatedItem ->
                    val updatedKey = managementKey(updatedItem)
                    // The updated item goes first; entries under its old or new key are dropped.
                    _uiState.update {
                        it.copy(
                            updatingShopItemKey = null,
                            shopItems = listOf(updatedItem) + it.shopItems.filterNot { current -> managementKey(current) == managementKey(item) || managementKey(current) == updatedKey },
                            contextShopItems = listOf(updatedItem) + it.contextShopItems.filterNot { current -> managementKey(current) == managementKey(item) || managementKey(current) == updatedKey },
                            ownedShopItemKeys = it.ownedShopItemKeys + updatedKey,
                            statusMessage = "Item bijgewerkt",
                        )
                    }
                    // The list is patched locally first, then reloaded with the refresh flag set.
                    loadShopItems(true)
                }
                .onFailure { error -> _uiState.update { it.copy(updatingShopItemKey = null, errorMessage = error.message) } }
        }
    }

    fun deleteShopItem(item: ShopItem) {
        viewModelScope.launch {
            // Removal matches by management key, so every copy of the item leaves both lists and
            // the owned set.
            _uiState.update { it.copy(deletingShopItemKey = managementKey(item), errorMessage = null) }
            repository.deleteShopItem(item)
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            deletingShopItemKey = null,
                            shopItems = it.shopItems.filterNot { current -> managementKey(current) == managementKey(item) },
                            contextShopItems = it.contextShopItems.filterNot { current -> managementKey(current) == managementKey(item) },
                            ownedShopItemKeys = it.ownedShopItemKeys - managementKey(item),
                            statusMessage = "Item verwijderd",
                        )
                    }
                }
                .onFailure { error -> _uiState.update { it.copy(deletingShopItemKey = null, errorMessage = error.message) } }
        }
    }

    fun updateOrderStatus(order: Order, status: String) {
        // The key is taken from the order as passed in, before the status changes.
        val orderKey = managementKey(order)
        viewModelScope.launch {
            _uiState.update { it.copy(updatingOrderKey = orderKey, errorMessage = null) }
            repository.updateOrderStatus(order, status)
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            updatingOrderKey = null,
                            orders = it.orders.map { current -> if (managementKey(current) == orderKey) current.copy(status = status) else current },
                            dashboardOrders = it.dashboardOrders.map { current -> if (managementKey(current) == orderKey) current.copy(status = status) else current },
                            statusMessage = "Orderstatus bijgewerkt",
                        )
                    }
                    // Both order lists were already patched in place; this forced reload follows.
                    loadDashboardOrders(forceRefresh = true)
                }
                .onFailure { error -> _uiState.update { it.copy(updatingOrderKey = null, errorMessage = error.message) } }
        }
    }

}
