package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.CartItem
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.shop.ShopItemType
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = DaltalixRepository()
    private val lastShopItemDetailRefreshMillis = mutableMapOf<String, Long>()
    private val lastBusinessDetailRefreshMillis = mutableMapOf<String, Long>()
    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()
    private var shopSearchJob: Job? = null

    private fun loadShopItemDetail(id: String) {
        // An id never loaded falls back to 0L as its last refresh time.
        if (!shouldRefresh(lastShopItemDetailRefreshMillis[id] ?: 0L)) return
        viewModelScope.launch {
            // The spinner shows only while no item is selected, so refreshing an item already on
            // screen keeps its content visible.
            _uiState.update { it.copy(isLoading = it.selectedItem == null) }
            // The refresh time is stored on every success, even when no item comes back, so a
            // failed call is retried on the next request.
            repository.getShopItem(id)
                .onSuccess { item ->
                    lastShopItemDetailRefreshMillis[id] = nowMillis()
                    if (item != null) {
                    _uiState.update {
                        // The fetched item replaces its copy in the shop list first, then liked
                        // items from the current state are applied again.
                        it.withUpdatedShopItem(item).copy(
                            selectedItem = item,
                            isLoading = false
                        ).withAccountLikedItems(it.likedItems)
                    }
                    } else {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                            error = "Item niet gevonden"
                        )
                    }
                }
            }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoading = false, error = error.message) }
            }
        }
    }

    private fun loadBusinessDetail(id: String) {
        if (!shouldRefresh(lastBusinessDetailRefreshMillis[id] ?: 0L)) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = it.selectedBusiness == null) }
            repository.getBusiness(id)
                .onSuccess { business ->
                    lastBusinessDetailRefreshMillis[id] = nowMillis()
                    if (business != null) {
                    _uiState.update {
                        it.copy(
                            selectedBusiness = business,
                            isLoading = false
                        )
                    }
                    } else {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                            error = "Onderneming niet gevonden"
                        )
                    }
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                        error = error.message
                    )
                }
            }
        }
    }

    fun addToCart(item: ShopItem) {
        _uiState.update { state ->
            val existing = state.cartItems.find { it.shopItem.id == item.id }
            // The cart holds one entry per item id. Repeated adds raise its quantity.
            val nextCart = if (existing == null) {
                state.cartItems + CartItem(item, 1)
            } else state.cartItems.map { cartItem ->
                if (cartItem.shopItem.id == item.id) {
                    cartItem.copy(quantity = cartItem.quantity + 1)
                } else {
                    cartItem
                }
            }
            state.copy(
                cartItems = nextCart,
                localMessage = "${item.title} toegevoegd aan je mandje"
            )
        }
    }

    fun updateCartQuantity(item: ShopItem, delta: Int) {
        _uiState.update { state ->
            val nextCart = state.cartItems.mapNotNull { cartItem ->
                when (cartItem.shopItem.id) {
                    item.id -> {
                        val nextQuantity = cartItem.quantity + delta
                        // A quantity at zero or below removes the entry. Quantity 1 with delta -1
                        // drops it. Ids not in the cart are never added here.
                        if (nextQuantity <= 0) null else cartItem.copy(quantity = nextQuantity)
                    }
                    else -> cartItem
                }
            }
            state.copy(cartItems = nextCart)
        }
    }

    fun setSearchQuery(query: String) {
        _uiState.update { it.copy(shopSearchQuery = query) }
        // Only the last query typed within 350 ms triggers a reload. The query itself is stored
        // right away.
        shopSearchJob?.cancel()
        // Debounce typing before reloading the shop items.
        shopSearchJob = viewModelScope.launch {
            delay(350L)
            loadShopItems(reset = true)
        }
    }

    fun setShopTypeFilter(type: ShopItemType?) {
        _uiState.update { it.copy(shopTypeFilter = type) }
        loadShopItems(reset = true)
    }

    fun placeCartOrder() {
        val token = uiState.value.authToken
        // Login is checked before any request is built, and the login dialog is opened.
        if (token.isNullOrBlank()) {
            openAuthDialog(false)
            _uiState.update {
                it.copy(error = "Log in om te bestellen. Zo kun je je bestelling en bon terugvinden.")
            }
            return
        }
        // Cart entries that cannot become a checkout request are left out. An error is shown only
        // when none remain: 3 entries with 1 invalid order 2.
        val requests = uiState.value.cartItems.mapNotNull { it.toCheckoutItemRequest() }
        if (requests.isEmpty()) {
            _uiState.update { it.copy(error = "Er zijn geen geldige items in je mandje om te bestellen") }
            return
        }
        placeOrder(requests, clearCart = true)
    }

    fun placeDirectOrder(item: ShopItem) {
        val token = uiState.value.authToken
        if (token.isNullOrBlank()) {
            openAuthDialog(false)
            _uiState.update {
                it.copy(error = "Log in om te bestellen. Zo kun je je bestelling en bon terugvinden.")
            }
            return
        }
        val request = CartItem(item, 1).toCheckoutItemRequest()
        if (request == null) {
            _uiState.update { it.copy(error = "Dit item kan niet worden besteld") }
            return
        }
        // A direct order leaves the cart as it is.
        placeOrder(listOf(request), clearCart = false)
    }

}
