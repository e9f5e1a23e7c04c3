/*
 * Saves a Session through one SessionStore and reads it back through fresh instances on the same
 * context, so the session is kept outside any single instance. Clearing through yet another
 * instance removes it for every later reader.
 */
package com.daltalix.nativeapp.data

import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.data.model.AuthUser
import com.daltalix.nativeapp.data.model.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    @Test
    fun sessionOutlivesTheStoreUntilCleared() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val session = Session(token = "t1", user = AuthUser(id = "7", userUid = "u7", email = "a@b.sr", fullName = "Ana"))

        SessionStore(context).save(session)
        // The loaded session must equal the one saved.
        assertEquals(session, SessionStore(context).load())

        SessionStore(context).clear()
        assertNull(SessionStore(context).load())
    }
}
