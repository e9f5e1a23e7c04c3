package com.daltalix.nativeapp.dashboard.businessprofile

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.data.remote.ApiClient
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.nativeapp.testing.TestFileProvider
import com.daltalix.nativeapp.testing.awaitMain
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BusinessProfileViewModelTest {
    @Test
    fun editsAreCheckedBeforeSavingAndSurviveAPhotoUpload() {
        val store = TestBackend.reset()
        val owner = store.addUser("bas@example.sr", "geheim123")
        ApiClient.setAuthToken(store.tokenFor(owner))
        val business = store.addBusiness(owner, "Bakkerij Zon", "Bakkerij")
        val app = ApplicationProvider.getApplicationContext<Application>()
        val viewModel = BusinessProfileViewModel(app)
        val success = { viewModel.uiState.value as BusinessProfileUiState.Success }
        viewModel.loadProfile(business.id)
        awaitMain { viewModel.uiState.value is BusinessProfileUiState.Success }

        viewModel.enterEditMode()
        viewModel.updateNaam(" ")
        viewModel.updateEmail("geen-adres")
        viewModel.updateWebsite("zon.sr")
        viewModel.save()
        assertEquals(setOf("naam", "email", "website"), success().form.fieldErrors.keys)
        assertEquals("Bakkerij Zon", business.name)

        viewModel.updateNaam("Bakkerij Zonnig")
        Robolectric.setupContentProvider(TestFileProvider::class.java, "test.files")
        val photo = Uri.parse("content://test.files/zon.png?size=3")
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        viewModel.uploadPhoto(photo)
        awaitMain { !success().isUploadingPhoto }

        assertEquals("Bedrijfsfoto opgeslagen.", success().successMessage)
        assertEquals(business.photo, success().form.fotoUrl)
        assertEquals("Bakkerij Zonnig", success().form.naam)
        assertTrue(success().isEditing && success().hasUnsavedChanges)
        assertFalse(viewModel.requestLeave())
        assertTrue(success().showUnsavedChangesDialog)
    }
}
