package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.OfflineCacheStore
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.model.ShopItem
import com.daltalix.nativeapp.shop.ShopRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
  private val repository = DaltalixRepository()

  private val shopRepository = ShopRepository()

  private val cacheStore = OfflineCacheStore()

  private val _uiState = MutableStateFlow(MainUiState())

  val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

  private var lastContextShopItemsRefreshMillis: Long = 0L

  private var lastCustomerOrdersRefreshMillis: Long = 0L

  private var shopItemsJob: Job? = null

  private var contextShopItemsJob: Job? = null

  private fun loadContextShopItems(businessIds: List<String>, forceRefresh: Boolean, markAsOwned: Boolean): Job? {
    if (!uiState.value.isOnline) {
      return null
    }
    // Blank ids are dropped and duplicates removed, so each business is fetched once.
    val targetBusinessIds = businessIds
        .mapNotNull { businessId -> businessId.takeUnless { it.isBlank() } }
        .distinct()
    if (targetBusinessIds.isEmpty()) {
      return null
    }
    val targetBusinessIdSet = targetBusinessIds.toSet()
    // Every requested business already has at least one item in the context list.
    val allBusinessesCached = targetBusinessIds.all { businessId ->
      uiState.value.contextShopItems.any { item -> item.belongsToAnyBusinessId(setOf(businessId)) }
    }
    // Skip the reload unless it is forced, a business has no items yet, or shouldRefresh allows
    // it.
    if (!forceRefresh && allBusinessesCached && !shouldRefresh(lastContextShopItemsRefreshMillis)) {
      return null
    }

    // Cancel the previous load so that only the latest request writes the state.
    contextShopItemsJob?.cancel()
    val job = viewModelScope.launch {
      // The spinner shows only when there are no items yet, so a refresh over existing items stays
      // silent.
      _uiState.update { it.copy(isLoadingContextShopItems = it.contextShopItems.isEmpty()) }
      val loadedItems = mutableListOf<ShopItem>()
      var errorMessage: String? = null
      for (businessId in targetBusinessIds) {
        shopRepository.businessItems(businessId)
            .onSuccess { items -> loadedItems.addAll(items) }
            .onFailure { error -> errorMessage = error.message }
      }
      // If any business returned items, failures for the others are dropped and no error is shown.
      if (loadedItems.isNotEmpty()) {
        // The timestamp moves only when something was loaded, so an empty result is retried next
        // time.
        lastContextShopItemsRefreshMillis = nowMillis()
        _uiState.update { state ->
          // A forced refresh drops the old items of the refreshed businesses before merging.
          val keptItems = if (forceRefresh) {
            state.contextShopItems.filterNot { item -> item.belongsToAnyBusinessId(targetBusinessIdSet) }
          } else {
            state.contextShopItems
          }
          // Fresh items come first, so distinctBy keeps the newly loaded copy over the old one;
          // items with a blank productUid are keyed by id instead.
          val mergedItems = (loadedItems + keptItems).distinctBy { item -> item.productUid.ifBlank { item.id } }
          val ownedKeys = if (markAsOwned) {
            state.ownedShopItemKeys + loadedItems.map { item -> managementKey(item) }
          } else {
            state.ownedShopItemKeys
          }
          state.copy(contextShopItems = mergedItems, isLoadingContextShopItems = false, ownedShopItemKeys = ownedKeys)
              .withAccountLikedItems(state.likedItems)
        }
      } else {
        // Only the last failure's message is kept; with no message the previous error stays.
        _uiState.update { it.copy(isLoadingContextShopItems = false, error = errorMessage ?: it.error) }
      }
    }
    contextShopItemsJob = job
    return job
  }

  private fun loadShopItems(forceRefresh: Boolean = false, isLoadMore: Boolean = false): Job {
    shopItemsJob?.cancel()
    val job = viewModelScope.launch {
      // Load more starts after the items already shown and appends; otherwise the list is
      // replaced.
      val offset = if (isLoadMore) _uiState.value.shopItems.size else 0
      _uiState.update { it.copy(shopIsLoading = !isLoadMore, shopIsLoadingMore = isLoadMore, shopError = null) }
      repository.getRandomShopItems(offset = offset, forceRefresh = forceRefresh)
          .onSuccess { items ->
            _uiState.update { it.copy(shopIsLoading = false, shopIsLoadingMore = false, shopItems = if (isLoadMore) it.shopItems + items else items) }
          }
          .onFailure { error ->
            _uiState.update { it.copy(shopIsLoading = false, shopIsLoadingMore = false, shopError = error.message) }
          }
    }
    shopItemsJob = job
    return job
  }

  private fun loadOrders(forceRefresh: Boolean = false): Job? {
    if (_uiState.value.authToken == null) {
      return null
    }
    val cachedEmail = _uiState.value.user
        ?.cacheKey()
        ?: return null
    val cached = cacheStore.loadOrders(cachedEmail, "customer")
    // Cached orders are shown at once, but only when the list is still empty, so they never
    // overwrite newer orders.
    if (cached != null && _uiState.value.orders.isEmpty()) {
      // This retry loop does the same as update: it reads the state, copies it and retries if
      // another writer changed it in between.
      val _uiState = _uiState
      do {
        val currentState = _uiState.value
        val newState = currentState.copy(orders = cached)
      } while (!_uiState.compareAndSet(currentState, newState))
    }
    if (!forceRefresh && !shouldRefresh(lastCustomerOrdersRefreshMillis)) {
      return null
    }
    return viewModelScope.launch {
      val _uiState = _uiState
      do {
        val currentState = _uiState.value
        val newState = currentState.copy(isLoadingOrders = currentState.orders.isEmpty())
      } while (!_uiState.compareAndSet(currentState, newState))
      if (!uiState.value.isOnline) {
        _uiState.update { it.copy(orders = cached ?: cacheStore.loadOrders(cachedEmail, "customer") ?: it.orders, isLoadingOrders = false) }
        return@launch
      }
      repository.getOrders()
          .onSuccess { orders ->
            lastCustomerOrdersRefreshMillis = nowMillis()
            cacheStore.saveOrders(cachedEmail, "customer", orders)
            // Keep the existing list instance when nothing changed.
            _uiState.update { it.copy(orders = if (orders == it.orders) it.orders else orders, isLoadingOrders = false) }
          }
          .onFailure { error ->
            val staleOrders = cacheStore.loadOrders(cachedEmail, "customer")
            // The error is shown only when there are no cached orders to fall back on.
            _uiState.update { it.copy(orders = staleOrders ?: it.orders, isLoadingOrders = false, error = if (staleOrders == null) error.message else null) }
          }
    }
  }
}
