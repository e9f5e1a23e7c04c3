package com.daltalix.nativeapp.auth.emailverification

import androidx.compose.ui.test.junit4.createComposeRule
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.nativeapp.testing.componentActivityHost
import com.daltalix.nativeapp.testing.settleMain
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmailVerificationPendingScreenTest {
    /**
     * Order 0 registers ComponentActivity in the package manager before the compose rule, at order
     * 1, tries to start it.
     */
    @get:Rule(order = 0)
    val hostActivity = componentActivityHost()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    @Test
    fun anAddressAlreadyVerifiedIsReportedOnceWhenTheScreenOpensOnAResumedActivity() {
        val store = TestBackend.reset()
        ApiClient.setAuthToken(store.tokenFor(store.addUser("an@example.sr", "geheim123")))
        var verified = 0
        rule.setContent { EmailVerificationPendingScreen("an@example.sr", 180, onVerified = { verified++ }, onLater = {}) }
        rule.waitUntil(10_000) { verified > 0 }
        // Gives a second, later report half a second to arrive before the count is checked.
        settleMain()
        assertEquals(1, verified)
    }
}
