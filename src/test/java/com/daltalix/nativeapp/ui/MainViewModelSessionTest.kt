/*
 * Both tests share a setUp that gives Ann one chat with Bakkerij Piet and one order of two loaves,
 * so a signed-in view model has chats and orders to load and logout has something to drop. The
 * first test opens the auth dialog on a fresh MainViewModel and checks a failed, then a
 * successful, login. The second uses signedInViewModel, opens a chat, logs out and reads the state
 * at once.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.testing.awaitMain
import com.daltalix.nativeapp.data.SessionStore
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.stubs.OrderLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Login and logout write the MainUiState fields the screens read: the dialog, busy flag, notice
 * and error, the token and user, and on logout the account's chats and orders go while the public
 * business list stays.
 */
@RunWith(RobolectricTestRunner::class)
class MainViewModelSessionTest {
    @Before
    fun setUp() {
        val store = TestBackend.reset()
        val ann = store.addUser("ann@voorbeeld.sr", "geheim123", "Ann Jansen")
        val bakery = store.addBusiness(store.addUser("piet@voorbeeld.sr", "geheim123"), "Bakkerij Piet")
        val bread = store.addItem(bakery, "Brood", 25.0)
        store.addMessage(store.startConversation(ann, bakery), ann, "Hebben jullie brood?")
        // This order gives Ann's orders list its single entry, which the login test waits for.
        store.placeOrder(ann, listOf(OrderLine(bread, 2)))
    }

    @Test
    fun wrongPasswordShowsTheServerErrorAndTheRightOneSignsInWithTheDialogClosed() {
        val viewModel = MainViewModel(app)
        // The dialog is opened first, so the test can check that it stays open on failure and
        // closes on success.
        viewModel.openAuthDialog(registerMode = false)
        viewModel.login("ann@voorbeeld.sr", "verkeerd")
        // Waiting for isSubmittingAuth to clear as well means the request has finished, not only
        // that an error was set.
        awaitMain { viewModel.uiState.value.error != null && !viewModel.uiState.value.isSubmittingAuth }
        assertEquals("Onjuist e-mailadres of wachtwoord.", viewModel.uiState.value.error)
        assertTrue(viewModel.uiState.value.showAuthDialog)
        assertNull(viewModel.uiState.value.user)

        viewModel.login("ann@voorbeeld.sr", "geheim123")
        awaitMain { viewModel.uiState.value.user != null && !viewModel.uiState.value.isSubmittingAuth }
        val state = viewModel.uiState.value
        assertFalse(state.showAuthDialog)
        assertNull(state.error)
        assertEquals("Welkom terug Ann Jansen", state.message)
        // Compared with what SessionStore saved, so the token in the UI state is the persisted
        // one.
        assertEquals(SessionStore(app).load()?.token, state.authToken)
        // Chats and orders load after sign-in, so they are awaited only after the dialog checks.
        awaitMain { viewModel.uiState.value.conversations.size == 1 && viewModel.uiState.value.orders.size == 1 }
    }

    @Test
    fun logoutDropsTheAccountsChatsAndOrdersButKeepsThePublicBusinesses() {
        val viewModel = signedInViewModel("ann@voorbeeld.sr", "geheim123")
        awaitMain {
            val state = viewModel.uiState.value
            state.conversations.isNotEmpty() && state.orders.isNotEmpty() && state.businesses.isNotEmpty()
        }
        // A chat is opened so that logout has chatMessages and a selectedConversation to clear.
        viewModel.selectConversation(viewModel.uiState.value.conversations.first())
        awaitMain { viewModel.uiState.value.chatMessages.isNotEmpty() }

        viewModel.logout()

        // The state is read right after logout with no awaitMain, so all the clearing must already
        // be done when logout returns.
        val state = viewModel.uiState.value
        assertNull(state.user)
        assertNull(state.authToken)
        assertNull(SessionStore(app).load())
        assertEquals(MainTab.Home, state.activeTab)
        assertEquals("Je bent uitgelogd", state.message)
        assertTrue(state.conversations.isEmpty() && state.orders.isEmpty() && state.chatMessages.isEmpty())
        assertNull(state.selectedConversation)
        // The business list is public and still holds the single seeded business.
        assertEquals(listOf("Bakkerij Piet"), state.businesses.map { it.name })
    }
}
