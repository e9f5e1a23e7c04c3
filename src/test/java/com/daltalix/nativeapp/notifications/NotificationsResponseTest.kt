/*
 * Checks that Gson reading an error reply that has no items field gives NotificationsResponse an
 * empty items list rather than null.
 */
package com.daltalix.nativeapp.notifications

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class NotificationsResponseTest {
    @Test
    fun anErrorReplyWithoutItemsReadsAsAnEmptyList() {
        val response = Gson().fromJson("""{"ok":false,"message":"Log in om verder te gaan."}""", NotificationsResponse::class.java)
        assertEquals(emptyList<AppNotification>(), response.items)
    }
}
