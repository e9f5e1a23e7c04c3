package com.daltalix.nativeapp.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.shop.ShopRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.UUID

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = DaltalixRepository()
    private val shopRepository = ShopRepository()
    private val maxShopWindowSize = 40
    private val maxDiscoverWindowSize = 25

    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState

    private var discoverItemsJob: Job? = null
    fun trimShopItemsWindow() {
        _uiState.update { state ->
            if (state.shopItems.size <= maxShopWindowSize) return@update state
            // Once the list has more than 40 items, the 10 oldest are dropped. For example, 41
            // items become 31.
            val removeCount = 10
            state.copy(shopItems = state.shopItems.drop(removeCount))
        }
    }

    fun loadMoreDiscoverItems() {
        val state = uiState.value
        // Skips the load while any discover load is running or when the feed has no further pages.
        if (state.isLoadingDiscoverItems || state.isLoadingMoreDiscoverItems || !state.canLoadMoreDiscoverItems) return
        loadDiscoverItems(isLoadMore = true)
    }

    fun trimDiscoverWindow() {
        _uiState.update { state ->
            if (state.discoverItems.size <= maxDiscoverWindowSize) return@update state
            val removeCount = 5
            state.copy(
                discoverItems = state.discoverItems.drop(removeCount),
                discoverCurrentIndex = (state.discoverCurrentIndex - removeCount).coerceAtLeast(0),
            )
        }
    }

    fun restartDiscoverFeed() {
        loadDiscoverItems(forceRefresh = true)
    }

    fun setDiscoverPage(index: Int) {
        _uiState.update { it.copy(discoverCurrentIndex = index.coerceAtLeast(0)) }
    }

    private fun loadDiscoverItems(
        forceRefresh: Boolean = false,
        isLoadMore: Boolean = false,
    ): Job {
        // Cancelling the previous load stops an older response from overwriting the state of a
        // newer request.
        discoverItemsJob?.cancel()
        val nextJob = viewModelScope.launch {
            val startState = uiState.value
            val requestCursor = if (isLoadMore) startState.discoverNextCursor else null
            // The first page fetches 15 items and each load-more page fetches 5.
            val limit = if (isLoadMore) 5 else 15
            val nextSeed = if (forceRefresh && !isLoadMore) {
                UUID.randomUUID().toString()
            } else {
                // A seed must already exist here. Only a forced fresh feed creates one, and
                // load-more keeps it so later pages follow the same ordering.
                startState.discoverSeed!!
            }

            // During a first load, canLoadMoreDiscoverItems is false, so loadMoreDiscoverItems
            // cannot start while that load runs. The full-screen loading flag is set only when no
            // items are shown yet.
            _uiState.update {
                it.copy(
                    discoverItems = if (forceRefresh && !isLoadMore) emptyList() else it.discoverItems,
                    discoverNextCursor = if (forceRefresh && !isLoadMore) null else it.discoverNextCursor,
                    discoverCurrentIndex = if (forceRefresh && !isLoadMore) 0 else it.discoverCurrentIndex,
                    isLoadingDiscoverItems = !isLoadMore && it.discoverItems.isEmpty(),
                    isLoadingMoreDiscoverItems = isLoadMore,
                    canLoadMoreDiscoverItems = if (isLoadMore) it.canLoadMoreDiscoverItems else false,
                    discoverSeed = nextSeed,
                )
            }

            shopRepository.discoverItems(
                cursor = requestCursor,
                seed = nextSeed,
                limit = limit,
            ).onSuccess { page ->
                _uiState.update { state ->
                    val mergedItems = if (isLoadMore) {
                        // Items without a product uid are keyed by their id.
                        (state.discoverItems + page.items).distinctBy { it.productUid.ifBlank { it.id } }
                    } else {
                        // A page loaded without load-more replaces the list instead of being
                        // merged into it.
                        page.items
                    }
                    // Liked state is applied again because the new items arrive without it.
                    state.copy(
                        discoverItems = mergedItems,
                        discoverNextCursor = page.nextCursor,
                        canLoadMoreDiscoverItems = page.hasNext,
                        isLoadingDiscoverItems = false,
                        isLoadingMoreDiscoverItems = false,
                    ).withAccountLikedItems(state.likedItems)
                }
            }.onFailure { error ->
                _uiState.update { state ->
                    state.copy(
                        isLoadingDiscoverItems = false,
                        isLoadingMoreDiscoverItems = false,
                        canLoadMoreDiscoverItems = state.canLoadMoreDiscoverItems && isLoadMore,
                        shopError = error.message,
                    )
                }
            }
        }
        discoverItemsJob = nextJob
        return nextJob
    }

    private fun loadContextShopItemsForManagedBusinesses(forceRefresh: Boolean = false): Job? {
        val businessIds = managedBusinesses(uiState.value)
            .mapNotNull(::primaryManagementId)
            .distinct()
        // With no managed business ids, nothing is loaded and null is returned.
        if (businessIds.isEmpty()) return null
        return loadContextShopItems(businessIds = businessIds, forceRefresh = forceRefresh, markAsOwned = true)
    }

    private fun loadContextShopItemsForBusiness(
        businessId: String,
        forceRefresh: Boolean = false,
        markAsOwned: Boolean = false,
    ): Job? {
        // A blank id starts no load and returns null.
        if (businessId.isBlank()) return null
        return loadContextShopItems(businessIds = listOf(businessId), forceRefresh = forceRefresh, markAsOwned = markAsOwned)
    }

    private fun loadContextShopPreview(forceRefresh: Boolean = false): Job {
        return viewModelScope.launch { loadContextShopPreviewJob(forceRefresh) }
    }
}
