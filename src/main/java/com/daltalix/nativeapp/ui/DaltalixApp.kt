/*
 * Turns one MainUiState into the whole screen and sends every user intent back through
 * MainViewModel.Actions, so the composable holds almost no state of its own. The only local state
 * is the snackbar host and exitHintShown, which the back handler and its hint coroutine share. The
 * snackbar host serves both the view model's notices and the exit hint. Inside the content area,
 * the optional offline banner sits above the tab screen and the snackbar host sits below it.
 * Overlays are drawn after the content so they cover it.
 */
package com.daltalix.nativeapp.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.daltalix.nativeapp.ui.theme.LocalDaltalixTheme
import com.daltalix.nativeapp.updates.AppVersionDetailsState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The app's shell: the theme background, a bottom bar over [MainTab], the snackbar for the view
 * model's message or error, the offline notice, back handling and the active tab's screen, which
 * a pull down refreshes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DaltalixApp(
    state: MainUiState,
    actions: MainViewModel.Actions,
    onRequestInAppUpdate: () -> Unit,
    appVersionDetails: AppVersionDetailsState,
    onCheckForUpdates: () -> Unit,
) {
    // Supplies the optional background image and the alpha it is drawn with.
    val theme = LocalDaltalixTheme.current
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // If the context is not an Activity, this is null and the closing back press does nothing.
    val activity = LocalContext.current as? Activity
    // Kept across recompositions but not saved; the hint coroutine sets it back to false after two
    // seconds.
    var exitHintShown by remember { mutableStateOf(false) }

    // One notice at a time; dismissing it (or its timeout) clears it in the view model.
    val notice = state.error ?: state.message
    // Keyed on the text, so a new notice cancels the running effect and shows the new one instead.
    // The same text showing again right after does not restart it unless the notice went null in
    // between.
    LaunchedEffect(notice) {
        if (notice != null) {
            snackbarHostState.showSnackbar(notice, withDismissAction = true)
            // Reached only after the snackbar is dismissed or times out; a cancelled effect never
            // gets here.
            actions.onDismissMessage()
        }
    }

    // Back closes the open view first, then returns to Home; on Home the first press shows the
    // exit hint and the second closes the app.
    BackHandler {
        // Only one level closes per press. With both an item and a business selected, the first
        // press clears only the item, and the next press clears the business.
        when {
            state.selectedItem != null -> actions.onSelectItem(null)
            state.selectedBusiness != null -> actions.onSelectBusiness(null)
            state.selectedConversation != null -> actions.onSelectConversation(null)
            state.activeTab != MainTab.Home -> actions.onTabSelected(MainTab.Home)
            // Reached only within the two seconds after the hint was shown, while exitHintShown is
            // still true.
            exitHintShown -> activity?.finish()
            else -> {
                exitHintShown = true
                // The scope belongs to this composable, so the reset is cancelled along with it
                // when the shell leaves composition.
                scope.launch {
                    // The hint never ends by itself: it is taken down after two seconds, the time
                    // in which a second press closes the app.
                    val hint = launch { showExitHintSnackbar(snackbarHostState) }
                    delay(2_000)
                    hint.cancel()
                    exitHintShown = false
                }
            }
        }
    }

    // Children stack in order: background image, Scaffold, then AccountOverlays on top of
    // everything, including the bottom bar.
    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        theme.backgroundResId?.let { backgroundResId ->
            Image(
                painter = painterResource(backgroundResId),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                alpha = theme.backgroundAlpha,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // Transparent, so the theme's background image shows through behind every tab.
        Scaffold(
            containerColor = Color.Transparent,
            contentColor = MaterialTheme.colorScheme.onBackground,
            bottomBar = {
                NavigationBar {
                    // The bar's order is the order in which MainTab declares its entries.
                    MainTab.entries.forEach { tab ->
                        NavigationBarItem(
                            selected = state.activeTab == tab,
                            onClick = { actions.onTabSelected(tab) },
                            icon = { Icon(tab.icon(), contentDescription = null) },
                            // Six labels share a phone's width: one small line each, so that
                            // "Berichten" and "Dashboard" fit instead of breaking mid-word.
                            label = { OneLineTabLabel(tab.title) },
                        )
                    }
                }
            },
        ) { innerPadding ->
            Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
                // The banner takes space above the tab content and pushes it down; it does not
                // cover it.
                if (!state.isOnline) {
                    OfflineNotice(pendingMessageCount = state.pendingMessageCount)
                }
                // Weight 1 gives the tab content whatever height the banner and the snackbar host
                // leave.
                Box(modifier = Modifier.weight(1f)) {
                    // isRefreshing drives the spinner, and a pull calls onRefresh for whichever
                    // tab is active.
                    PullToRefreshBox(state.isRefreshing, actions.onRefresh, Modifier.fillMaxSize()) {
                        when (state.activeTab) {
                            MainTab.Home -> HomeScreen(state, actions)
                            MainTab.Shop -> ShopScreen(state, actions)
                            MainTab.Discover -> DiscoverScreen(state, actions)
                            MainTab.Messages -> MessagesScreen(state, actions)
                            MainTab.Account -> AccountScreen(
                                state = state,
                                actions = actions,
                                appVersionDetails = appVersionDetails,
                                onCheckForUpdates = onCheckForUpdates,
                                onRequestInAppUpdate = onRequestInAppUpdate,
                            )
                            MainTab.Dashboard -> DashboardScreen(state, actions)
                        }
                    }
                    // Drawn after the tab screen in the same Box, so shopping overlays cover the
                    // content but stay above the bottom bar.
                    ShoppingOverlays(state, actions)
                }
                // Below the content rather than over it, so a notice never covers the chat composer.
                SnackbarHost(snackbarHostState)
            }
        }
        AccountOverlays(state, actions)
    }
}

@Composable
private fun OfflineNotice(pendingMessageCount: Int) {
    // With, for example, 3 queued messages, the banner names the count; with 0 it says cached data
    // is shown.
    val text = if (pendingMessageCount > 0) {
        "Je bent offline. $pendingMessageCount bericht(en) wachten op verzending."
    } else {
        "Je bent offline. We tonen opgeslagen gegevens."
    }
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onErrorContainer,
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.errorContainer)
            .padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

/**
 * The when is exhaustive, so a new MainTab entry fails to compile until it is given an icon here.
 */
private fun MainTab.icon(): ImageVector = when (this) {
    MainTab.Home -> Icons.Filled.Home
    MainTab.Shop -> Icons.Filled.Storefront
    MainTab.Discover -> Icons.Filled.Explore
    MainTab.Messages -> Icons.AutoMirrored.Filled.Chat
    MainTab.Account -> Icons.Filled.Person
    MainTab.Dashboard -> Icons.Filled.Dashboard
}

/** A tab's label on one small line, for tab bars whose labels share a phone's width. */
@Composable
internal fun OneLineTabLabel(text: String) {
    // A fixed 10 sp size with no letter spacing; text that is still too wide ends in an ellipsis
    // rather than wrapping.
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, letterSpacing = 0.sp),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
