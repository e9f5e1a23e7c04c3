package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.ShopItem

private const val SHOP_SEARCH_DEBOUNCE_MILLIS = 350L

private const val SHOP_INITIAL_PAGE_SIZE = 20

private const val SHOP_LOAD_MORE_PAGE_SIZE = 10

/**
 * The shop window holds at most 40 items, twice the initial page of 20.
 */
private const val SHOP_MAX_WINDOW_ITEMS = 40

private const val SHOP_TRIM_BATCH_SIZE = 10

private const val DISCOVER_INITIAL_PAGE_SIZE = 15

private const val DISCOVER_PRELOAD_PAGE_SIZE = 5

/**
 * The discover window holds at most 25 items: a 15-item first page plus two preloads of 5.
 */
private const val DISCOVER_MAX_WINDOW_ITEMS = 25

private const val DISCOVER_TRIM_BATCH_SIZE = 5

private fun MainUiState.withUpdatedShopItem(updatedItem: ShopItem): MainUiState {
    // Any one key is enough to match. Blank productUids are excluded, so items without a uid never
    // match each other on it.
    fun ShopItem.matchesUpdatedItem(): Boolean {
        return this.managementKey() == updatedItem.managementKey() ||
            id == updatedItem.id ||
            productUid.isNotBlank() && productUid == updatedItem.productUid
    }

    return copy(
        shopItems = shopItems.map { current -> if (current.matchesUpdatedItem()) updatedItem else current },
        contextShopItems = contextShopItems.map { current -> if (current.matchesUpdatedItem()) updatedItem else current },
        discoverItems = discoverItems.map { current -> if (current.matchesUpdatedItem()) updatedItem else current },
        likedItems = likedItems.map { current -> if (current.matchesUpdatedItem()) updatedItem else current },
        selectedItem = selectedItem?.let { current -> if (current.matchesUpdatedItem()) updatedItem else current },
        cartItems = cartItems.map { cartItem ->
            if (cartItem.shopItem.matchesUpdatedItem()) cartItem.copy(shopItem = updatedItem) else cartItem
        }
    )
}

private fun MainUiState.withAccountLikedItems(accountLikedItems: List<ShopItem>): MainUiState {
    // With duplicate keys, associateBy keeps the last entry.
    val likedByKey = accountLikedItems.associateBy { it.managementKey() }

    fun ShopItem.withAccountLikeState(): ShopItem {
        val like = likedByKey[managementKey()]
        // Items missing from the account list become unliked but keep their own likesCount.
        return copy(
            liked = like != null,
            likesCount = like?.likesCount ?: likesCount
        )
    }

    return copy(
        shopItems = shopItems.map { item -> item.withAccountLikeState() },
        contextShopItems = contextShopItems.map { item -> item.withAccountLikeState() },
        discoverItems = discoverItems.map { item -> item.withAccountLikeState() },
        selectedItem = selectedItem?.withAccountLikeState(),
        likedItems = accountLikedItems.map { item -> item.copy(liked = true) },
        cartItems = cartItems.map { cartItem -> cartItem.copy(shopItem = cartItem.shopItem.withAccountLikeState()) }
    )
}
