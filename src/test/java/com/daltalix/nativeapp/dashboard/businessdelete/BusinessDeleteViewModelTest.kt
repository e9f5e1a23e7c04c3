/*
 * Walks BusinessDeleteViewModel from ConfirmDelete to Frozen against TestBackend. A wrong typed
 * name keeps submission off and leaves the stored business unfrozen. The right name, typed in
 * different case with extra spaces and together with the freeze consent, freezes the business and
 * stores the reason. The fields reset the store and sign the owner in each time JUnit builds the
 * test instance.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.nativeapp.testing.awaitMain
import com.daltalix.stubs.StubStore
import com.daltalix.stubs.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusinessDeleteViewModelTest {
    private val store: StubStore = TestBackend.reset()
    /**
     * also sets the token, so every request from the model is made as this owner.
     */
    private val owner: User = store.addUser("bas@example.sr", "geheim123").also { ApiClient.setAuthToken(store.tokenFor(it)) }

    @Test
    fun deletionNeedsTheTypedBusinessNameAndTheFreezeConsent() {
        val business = store.addBusiness(owner, "Bakkerij Zon", planTier = "klein")
        val viewModel = BusinessDeleteViewModel()
        viewModel.loadStatus(business.id)
        awaitMain { viewModel.uiState.value is BusinessDeleteUiState.ConfirmDelete }

        viewModel.updateUnderstandsFreeze(true)
        viewModel.updateConfirmName("Bakkerij Maan")
        // The consent alone is not enough while the typed name differs.
        assertFalse((viewModel.uiState.value as BusinessDeleteUiState.ConfirmDelete).canSubmit)
        // Requested anyway, to read the error that a refused request leaves behind.
        viewModel.requestDeletion()
        val blocked = viewModel.uiState.value as BusinessDeleteUiState.ConfirmDelete
        assertEquals("Typ de bedrijfsnaam om door te gaan.", blocked.errors["confirmName"])
        assertFalse(business.frozen)

        // This still matches Bakkerij Zon, so the name check ignores case and surrounding spaces.
        viewModel.updateConfirmName("  bakkerij zon ")
        viewModel.updateReason("Ik stop")
        viewModel.requestDeletion()
        awaitMain { viewModel.uiState.value is BusinessDeleteUiState.Frozen }

        assertEquals("Ik stop", business.deletionReason)
        val frozen = (viewModel.uiState.value as BusinessDeleteUiState.Frozen).status
        // The label is built from the business's remainingDays rather than a fixed number.
        assertEquals("${business.remainingDays} dagen resterend", frozen.remainingDaysLabel)
        assertEquals("Bakkerij Zon", frozen.businessName)
        // Reloading the status from the backend gives Frozen with the plan label Ondernemer for
        // the klein tier.
        viewModel.loadStatus(business.id)
        awaitMain { (viewModel.uiState.value as? BusinessDeleteUiState.Frozen)?.status?.planLabel == "Ondernemer" }
    }
}
