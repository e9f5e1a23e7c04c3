/*
 * Signs a customer in through the view model, opens her bakery chat, then switches to her tailor
 * chat with the same owner through openNotificationTarget. The test checks both the view model's
 * chatMessages and the OfflineCacheStore entry for the tailor chat under the user's cache key. If
 * the bakery's two messages were merged into either list, the test would fail.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.testing.awaitMain
import com.daltalix.nativeapp.data.OfflineCacheStore
import com.daltalix.nativeapp.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Opening another chat from a notification shows and caches only that chat's messages, including
 * those older than the previous chat's newest message.
 */
@RunWith(RobolectricTestRunner::class)
class MainViewModelChatMergeTest {
    @Test
    fun chatOpenedFromANotificationDoesNotTakeOverThePreviousChatsMessages() {
        val store = TestBackend.reset()
        val ann = store.addUser("ann@voorbeeld.sr", "geheim123", "Ann Jansen")
        val owner = store.addUser("piet@voorbeeld.sr", "geheim123")
        val bakery = store.startConversation(ann, store.addBusiness(owner, "Bakkerij Piet"))
        val tailor = store.startConversation(ann, store.addBusiness(owner, "Kleermaker Piet"))
        // The tailor chat's messages are older than the bakery chat's newest one.
        store.addMessage(tailor, owner, "Uw pak is klaar.")
        // The two bakery messages come after the tailor's, so the bakery chat holds the newest
        // messages, and selecting it must load exactly two.
        store.addMessage(bakery, ann, "Hebben jullie brood?")
        store.addMessage(bakery, owner, "Ja, vers.")
        val viewModel = signedInViewModel("ann@voorbeeld.sr", "geheim123")
        // Both chats must be listed before the bakery chat can be picked by uid.
        awaitMain { viewModel.uiState.value.conversations.size == 2 }
        viewModel.selectConversation(viewModel.uiState.value.conversations.first { it.conversationUid == bakery.uid })
        awaitMain { viewModel.uiState.value.chatMessages.size == 2 }

        viewModel.openNotificationTarget("message", tailor.uid, "customer", null, null)

        // The wait ends only on exactly one body. A list that still holds the bakery's messages,
        // alone or merged with the tailor's, keeps it waiting.
        awaitMain { viewModel.uiState.value.chatMessages.map { it.body } == listOf("Uw pak is klaar.") }
        assertEquals(tailor.uid, viewModel.uiState.value.selectedConversation?.conversationUid)
        // A new OfflineCacheStore on the same Application is used, so the check goes through the
        // cache rather than the view model's state.
        val cached = OfflineCacheStore(app).loadMessages(viewModel.uiState.value.user!!.cacheKey(), tailor.uid)
        assertEquals(listOf("Uw pak is klaar."), cached?.messages?.map { it.body })
    }
}
