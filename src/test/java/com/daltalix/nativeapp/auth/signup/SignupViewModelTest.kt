package com.daltalix.nativeapp.auth.signup

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import com.daltalix.nativeapp.data.model.AuthUser
import com.daltalix.nativeapp.data.model.Session
import com.daltalix.nativeapp.data.remote.BASE_URL_PROPERTY
import com.daltalix.nativeapp.plans.BillingPeriod
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sign-up wizard's step checks and the result it hands to the app after submitting. */
@RunWith(RobolectricTestRunner::class)
class SignupViewModelTest {
    @Test
    fun personalStepNamesEachMissingOrWrongField() {
        val model = SignupViewModel(SavedStateHandle())
        model.selectSignupType(SignupType.Customer)

        assertFalse(model.continueFromPersonal())
        assertEquals(
            mapOf(
                "full_name" to "Vul uw volledige naam in.",
                "email" to "Vul een geldig e-mailadres in.",
                "phone" to "Vul uw telefoonnummer in.",
                "password" to "Gebruik minimaal 8 tekens.",
            ),
            model.uiState.value.fieldErrors,
        )

        model.updateFullName("Ana Mendes")
        model.updateEmail("ana@voorbeeld.sr")
        model.updatePhone("8123456")
        model.updatePassword("geheim123")
        model.updatePasswordConfirmation("geheim12")
        assertFalse(model.continueFromPersonal())
        assertEquals(
            mapOf("password_confirmation" to "De wachtwoorden komen niet overeen."),
            model.uiState.value.fieldErrors,
        )

        model.updatePasswordConfirmation("geheim123")
        assertTrue(model.continueFromPersonal())
        assertEquals(SignupRoute.Review, model.uiState.value.route)
    }

    @Test
    fun businessSignupEndsInTheSuccessTheAppSignsInWith() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/signup/complete.php") { exchange ->
            val body = """{"ok":true,"token":"tok-1","redirect_type":"business_dashboard",
                "subscription_status":"pending","verification_status":"unverified",
                "user":{"id":"7","user_uid":"u-7","full_name":"Ana Mendes","email":"ana@voorbeeld.sr",
                "has_business":true}}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}/")
        try {
            val handle = SavedStateHandle()
            val model = SignupViewModel(handle)
            model.selectSignupType(SignupType.Business)
            model.updateFullName("Ana Mendes")
            model.updateEmail("ana@voorbeeld.sr")
            model.updatePhone("8123456")
            model.updatePassword("geheim123")
            model.updatePasswordConfirmation("geheim123")
            assertTrue(model.continueFromPersonal())
            model.updateBusinessName("Bakkerij Zon")
            model.updateBusinessCategory("Bakkerij")
            model.updateBusinessDescription("Vers brood")
            model.updateBusinessPhone("8123456")
            assertTrue(model.continueFromBusiness())
            model.updateSelectedPlanTier("ondernemer")
            model.updateBillingPeriod(BillingPeriod.Year)
            assertTrue(model.continueFromPackage())
            model.updateAcceptedTerms(true)
            model.updateAcceptedPrivacy(true)
            model.submitSignup()
            val deadline = System.currentTimeMillis() + 10_000
            while (model.uiState.value.submitState is SignupSubmitState.Loading && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }

            val state = model.uiState.value
            assertEquals(
                SignupSubmitState.Success(
                    session = Session(
                        token = "tok-1",
                        user = AuthUser(id = "7", userUid = "u-7", fullName = "Ana Mendes", email = "ana@voorbeeld.sr", hasBusiness = true),
                    ),
                    hasBusiness = true,
                    redirectType = "business_dashboard",
                    selectedPlanTier = "klein",
                    billingPeriod = "year",
                    message = "Uw account en onderneming zijn aangemaakt. Rond de betaling af om Ondernemer volledig te activeren.",
                    subscriptionStatus = "pending",
                    verificationStatus = "unverified",
                ),
                state.submitState,
            )
            assertEquals(SignupRoute.Finish, state.route)
            assertEquals("", state.draft.personalAccount.password)
            // A model restored from the same saved state (after process death) starts over.
            assertEquals(SignupRoute.Type, SignupViewModel(handle).uiState.value.route)
        } finally {
            System.clearProperty(BASE_URL_PROPERTY)
            server.stop(0)
        }
    }
}
