/*
 * Loads a stored business into BusinessProfileViewModel and switches to edit mode. It then enters
 * a blank name, an email without an at sign and a bare domain as website, and checks that save
 * reports errors for exactly those three fields and leaves the stored business unchanged.
 */
package com.daltalix.nativeapp.dashboard.businessprofile

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.nativeapp.testing.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusinessProfileViewModelTest {
    @Test
    fun nameEmailAndWebsiteAreCheckedBeforeSaving() {
        val store = TestBackend.reset()
        val owner = store.addUser("bas@example.sr", "geheim123")
        ApiClient.setAuthToken(store.tokenFor(owner))
        val business = store.addBusiness(owner, "Bakkerij Zon", "Bakkerij")
        val app = ApplicationProvider.getApplicationContext<Application>()
        val viewModel = BusinessProfileViewModel(app)
        // The lambda reads the state again on each call, so it sees the state after save. It
        // throws if the state is not Success.
        val success = { viewModel.uiState.value as BusinessProfileUiState.Success }
        viewModel.loadProfile(business.id)
        awaitMain { viewModel.uiState.value is BusinessProfileUiState.Success }

        viewModel.enterEditMode()
        // A single space counts as an empty name.
        viewModel.updateNaam(" ")
        viewModel.updateEmail("geen-adres")
        viewModel.updateWebsite("zon.sr")
        viewModel.save()
        assertEquals(setOf("naam", "email", "website"), success().form.fieldErrors.keys)
        // The stored name is unchanged, so the refused save sent nothing to the backend.
        assertEquals("Bakkerij Zon", business.name)
    }
}
