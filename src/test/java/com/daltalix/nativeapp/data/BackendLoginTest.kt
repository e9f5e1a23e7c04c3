/*
 * Registers a user through DaltalixRepository against the reset TestBackend, then logs in with the
 * right password and with a wrong one. The repository returns Result values, so a refused login is
 * a failure that carries the server's message.
 */
package com.daltalix.nativeapp.data

import com.daltalix.nativeapp.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendLoginTest {
    @Before
    fun setUp() {
        TestBackend.reset()
    }

    @Test
    fun registeredUserLogsInAndWrongPasswordShowsServerMessage() = runBlocking {
        val repository = DaltalixRepository()
        // getOrThrow makes a failed registration fail the test at this point.
        repository.register("Ann Jansen", "ann@voorbeeld.sr", "geheim123", "+597 8000000").getOrThrow()

        val login = repository.login("ann@voorbeeld.sr", "geheim123").getOrThrow()
        assertEquals("Ann Jansen", login.user?.fullName)
        assertFalse(login.token.isNullOrBlank())

        val failure = repository.login("ann@voorbeeld.sr", "verkeerd").exceptionOrNull()
        // The message text comes from the server, not from an exception class.
        assertEquals("Onjuist e-mailadres of wachtwoord.", failure?.message)
    }
}
