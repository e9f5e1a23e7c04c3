/*
 * Checks how MainViewModel pages and trims the shop and discover lists. seedItems resets the store
 * and adds one shop with numbered items priced by their number. The shop test loads pages of ten
 * after a first page of twenty, trims, and loads again. The discover test loads pages of five
 * after fifteen, moves to page 12 and trims. Expected lists are built from the seeded titles or
 * from the list taken before the trim.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.testing.awaitMain
import com.daltalix.nativeapp.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The shop and discover lists keep a bounded window: trimming drops the oldest items, the shop's
 * next page after a trim brings only new items, and the discover page index follows its item.
 */
@RunWith(RobolectricTestRunner::class)
class MainViewModelWindowTest {
    private fun seedItems(count: Int): List<String> {
        val store = TestBackend.reset()
        val shop = store.addBusiness(store.addUser("piet@voorbeeld.sr", "geheim123"), "Bakkerij Piet")
        // Titles come back in insertion order, Item 1 first; the shop test reverses them to match
        // its newest-first list.
        return (1..count).map { store.addItem(shop, "Item $it", it.toDouble()).title }
    }

    @Test
    fun shopWindowDropsTheOldestTenAndTheNextPageBringsOnlyNewItems() {
        // The shop lists the newest first.
        val titles = seedItems(60).reversed()
        val viewModel = MainViewModel(app)
        // The first shop page holds 20 items and must offer more before paging starts.
        awaitMain { viewModel.uiState.value.shopItems.size == 20 && viewModel.uiState.value.canLoadMoreShopItems }
        // Each further page adds ten, so three loads take the list from 20 to 50.
        for (size in listOf(30, 40, 50)) {
            viewModel.loadMoreShopItems()
            awaitMain { viewModel.uiState.value.shopItems.size == size && !viewModel.uiState.value.isLoadingMoreShopItems }
        }

        viewModel.trimShopItemsWindow()
        // Trimming 50 items keeps 40. The ten at the front of the list, the first ones loaded, go,
        // leaving positions 10 to 49 of the newest-first titles.
        assertEquals(titles.subList(10, 50), viewModel.uiState.value.shopItems.map { it.title })

        viewModel.loadMoreShopItems()
        awaitMain { viewModel.uiState.value.shopItems.size == 50 && !viewModel.uiState.value.isLoadingMoreShopItems }
        // The page continues after the last kept item instead of repeating trimmed ones. It
        // reaches the sixtieth and last seeded item, so no further page is offered.
        assertEquals(titles.subList(10, 60), viewModel.uiState.value.shopItems.map { it.title })
        assertEquals(false, viewModel.uiState.value.canLoadMoreShopItems)
    }

    @Test
    fun discoverTrimDropsFiveAndKeepsThePageOnTheSameItem() {
        seedItems(30)
        val viewModel = MainViewModel(app)
        viewModel.setActiveTab(MainTab.Discover)
        // The discover tab starts with 15 items and each further page adds five: 20, 25, 30.
        awaitMain { viewModel.uiState.value.discoverItems.size == 15 }
        for (size in listOf(20, 25, 30)) {
            viewModel.loadMoreDiscoverItems()
            awaitMain { viewModel.uiState.value.discoverItems.size == size && !viewModel.uiState.value.isLoadingMoreDiscoverItems }
        }
        val before = viewModel.uiState.value.discoverItems
        viewModel.setDiscoverPage(12)

        viewModel.trimDiscoverWindow()
        val trimmed = viewModel.uiState.value
        assertEquals(before.drop(5), trimmed.discoverItems)
        // Dropping five from the front moves the item at page 12 to index 12 − 5 = 7.
        assertEquals(7, trimmed.discoverCurrentIndex)
        assertEquals(before[12], trimmed.discoverItems[trimmed.discoverCurrentIndex])

        // At the window's size nothing more is dropped.
        viewModel.trimDiscoverWindow()
        // The first trim left 30 − 5 = 25 items, and the second trim keeps all of them.
        assertEquals(25, viewModel.uiState.value.discoverItems.size)
    }
}
