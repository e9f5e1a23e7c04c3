package com.daltalix.nativeapp.dashboard.businessprofile

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.dashboard.JsonBackend
import com.daltalix.nativeapp.dashboard.TestFileProvider
import com.daltalix.nativeapp.dashboard.awaitMain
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
    private fun profile(fotoUrl: String?) = """{"success":true,"data":{"id":7,"naam":"Bakkerij Zon","type":"Bakkerij",
        "can_upload_business_photo":true,"foto_url":${fotoUrl?.let { "\"$it\"" }}}}"""

    @Test
    fun editsAreCheckedBeforeSavingAndSurviveAPhotoUpload() {
        JsonBackend(
            mapOf(
                "/api/dashboard/business-profile/" to profile(null),
                "/api/dashboard/business-profile/photo.php" to profile("https://cdn.example/zon.png"),
            ),
        ).use { backend ->
            val app = ApplicationProvider.getApplicationContext<Application>()
            val viewModel = BusinessProfileViewModel(app)
            val success = { viewModel.uiState.value as BusinessProfileUiState.Success }
            viewModel.loadProfile(7)
            awaitMain { viewModel.uiState.value is BusinessProfileUiState.Success }

            viewModel.enterEditMode()
            viewModel.updateNaam(" ")
            viewModel.updateEmail("geen-adres")
            viewModel.updateWebsite("zon.sr")
            viewModel.save()
            assertEquals(setOf("naam", "email", "website"), success().form.fieldErrors.keys)
            assertTrue(backend.requestsTo("/api/dashboard/business-profile/update.php").isEmpty())

            viewModel.updateNaam("Bakkerij Zonnig")
            Robolectric.setupContentProvider(TestFileProvider::class.java, "test.files")
            val photo = Uri.parse("content://test.files/zon.png?size=3")
            shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
            viewModel.uploadPhoto(photo)
            awaitMain { !success().isUploadingPhoto }

            assertEquals("Bedrijfsfoto opgeslagen.", success().successMessage)
            assertEquals("https://cdn.example/zon.png", success().form.fotoUrl)
            assertEquals("Bakkerij Zonnig", success().form.naam)
            assertTrue(success().isEditing && success().hasUnsavedChanges)
            assertFalse(viewModel.requestLeave())
            assertTrue(success().showUnsavedChangesDialog)
        }
    }
}
