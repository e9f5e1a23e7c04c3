/*
 * Drives the offline send path end to end. One seeded message is loaded, connectivity is switched
 * off through setDeviceOnline, sendMessage queues a text, and switching back on must flush it.
 * While offline, the test checks the pending count, the notice, the pending_ uid of the last chat
 * entry and the store's message count together. After reconnect it compares the store's bodies, so
 * a second send would show up as an extra message.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.testing.awaitMain
import com.daltalix.nativeapp.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A text written offline is queued and shown at once, and reaches the server exactly once when the
 * device is back online, after which the queue is empty and the chat shows the sent message.
 */
@RunWith(RobolectricTestRunner::class)
class MainViewModelOfflineQueueTest {
    @Test
    fun messageWrittenOfflineIsQueuedAndSentOnceOnReconnect() {
        val store = TestBackend.reset()
        val ann = store.addUser("ann@voorbeeld.sr", "geheim123", "Ann Jansen")
        val bakery = store.addBusiness(store.addUser("piet@voorbeeld.sr", "geheim123"), "Bakkerij Piet")
        val conversation = store.startConversation(ann, bakery)
        store.addMessage(conversation, ann, "Hebben jullie brood?")
        val viewModel = signedInViewModel("ann@voorbeeld.sr", "geheim123")
        awaitMain { viewModel.uiState.value.conversations.isNotEmpty() }
        viewModel.selectConversation(viewModel.uiState.value.conversations.first())
        awaitMain { viewModel.uiState.value.chatMessages.size == 1 }

        setDeviceOnline(false)
        // Sending before isOnline flips would take the online path, so the test first waits for
        // the view model to see the lost network.
        awaitMain { !viewModel.uiState.value.isOnline }
        viewModel.sendMessage("Ik kom morgen langs", null)
        awaitMain { viewModel.uiState.value.pendingMessageCount == 1 }
        val queued = viewModel.uiState.value
        assertEquals("Bericht opgeslagen. We versturen het zodra je online bent.", queued.message)
        assertTrue(queued.chatMessages.last().messageUid.startsWith("pending_"))
        // The store still holds only the seeded message, so nothing went out while offline.
        assertEquals(1, store.messages.size)

        setDeviceOnline(true)
        // The wait ends only when the queue is empty, the sync notice shows and the pending entry
        // has been replaced by a server message with a real uid.
        awaitMain {
            val state = viewModel.uiState.value
            state.pendingMessageCount == 0 && state.message == "1 bericht(en) gesynchroniseerd" &&
                state.chatMessages.map { it.body } == listOf("Hebben jullie brood?", "Ik kom morgen langs") &&
                state.chatMessages.none { it.messageUid.startsWith("pending_") }
        }
        // Two bodies, in order, mean the queued text reached the server once.
        assertEquals(listOf("Hebben jullie brood?", "Ik kom morgen langs"), store.messages.map { it.body })
    }
}
