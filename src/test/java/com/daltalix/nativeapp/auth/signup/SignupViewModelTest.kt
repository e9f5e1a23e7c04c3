/*
 * Drives SignupViewModel through its update methods and continue gates, reading uiState after each
 * call. The first test checks which field errors the personal step reports. The second runs a
 * business sign-up against TestBackend and compares the Success result with what the backend
 * stored. The continue methods return false when a step is refused, and fieldErrors then names the
 * failing fields. submitSignup finishes asynchronously, so the test pumps the main Looper until
 * submitState leaves Loading.
 */
package com.daltalix.nativeapp.auth.signup

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import com.daltalix.nativeapp.plans.BillingPeriod
import com.daltalix.nativeapp.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sign-up wizard's step checks and the result it hands to the app, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class SignupViewModelTest {
    @Test
    fun personalStepNamesEachMissingOrWrongField() {
        val model = SignupViewModel(SavedStateHandle())
        // Only the type is set here, so every personal field is still empty.
        model.selectSignupType(SignupType.Customer)

        // An empty confirmation is not among these errors; it is reported only in the next check,
        // once the other four fields are valid.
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
        // The confirmation geheim12 is one character short of geheim123, so the mismatch is the
        // only error left. The exact map comparison also shows that the four earlier errors were
        // replaced, not kept.
        assertFalse(model.continueFromPersonal())
        assertEquals(
            mapOf("password_confirmation" to "De wachtwoorden komen niet overeen."),
            model.uiState.value.fieldErrors,
        )

        model.updatePasswordConfirmation("geheim123")
        // For a Customer, a passing personal step leads straight to Review.
        assertTrue(model.continueFromPersonal())
        assertEquals(SignupRoute.Review, model.uiState.value.route)
    }

    @Test
    fun businessSignupEndsInTheSuccessTheAppSignsInWith() {
        // reset hands back the store behind TestBackend, so the assertions can read the user,
        // business and tokens that submitSignup created.
        val store = TestBackend.reset()
        // The handle is kept so that a second model can be built from the same saved state at the
        // end.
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
        // The tier is chosen as ondernemer, while the result below is expected to report klein.
        model.updateSelectedPlanTier("ondernemer")
        model.updateBillingPeriod(BillingPeriod.Year)
        assertTrue(model.continueFromPackage())
        model.updateAcceptedTerms(true)
        model.updateAcceptedPrivacy(true)
        model.submitSignup()
        // submitSignup returns before the request completes. Idling the main looper runs the
        // posted state updates, with 10 ms between passes and a 10-second limit. The cast below
        // fails if the state is still Loading or is not Success.
        val deadline = System.currentTimeMillis() + 10_000
        while (model.uiState.value.submitState is SignupSubmitState.Loading && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val state = model.uiState.value
        val success = state.submitState as SignupSubmitState.Success
        val user = store.userByEmail("ana@voorbeeld.sr")!!
        val business = store.businessesOf(user).single()
        // tokens maps each token to a user id. Filtering on this user's id and taking the only key
        // gives the token that the session must carry.
        assertEquals(store.tokens.filterValues { it == user.id }.keys.single(), success.session.token)
        assertEquals(user.uid, success.session.user.userUid)
        assertEquals("Ana Mendes", success.session.user.fullName)
        assertTrue(success.hasBusiness)
        assertEquals("business_onboarding", success.redirectType)
        assertEquals("klein", success.selectedPlanTier)
        // BillingPeriod.Year reaches the result as the lowercase string year.
        assertEquals("year", success.billingPeriod)
        assertEquals("Je account en onderneming zijn aangemaakt.", success.message)
        // The status is compared with the stored business rather than a literal, so it follows
        // whatever the backend assigned.
        assertEquals(business.subscriptionStatus, success.subscriptionStatus)
        assertEquals("Bakkerij Zon", business.name)
        assertEquals(SignupRoute.Finish, state.route)
        // After success the password in the draft is blanked.
        assertEquals("", state.draft.personalAccount.password)
        // A model restored from the same saved state (after process death) starts over.
        assertEquals(SignupRoute.Type, SignupViewModel(handle).uiState.value.route)
    }
}
