package com.daltalix.nativeapp.updates

import android.app.Application
import android.app.DownloadManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.stubs.AppVersion
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppUpdateDownloadTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun downloadedFileWithAWrongSha256IsRefusedAndNeverReachesTheInstaller() {
        TestBackend.reset().appVersion = AppVersion(16, "1.1.5", apkUrl = "https://updates.example/daltalix-16.apk", apkSha256 = "ab".repeat(32), apkSizeBytes = 4)
        val viewModel = AppUpdateViewModel(app)
        val offered = waitFor { (viewModel.uiState.value as? UpdateUiState.OptionalUpdate)?.info }

        viewModel.downloadUpdate(offered)
        // The system download manager is the host's: the file is put where the download lands.
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        val request = shadowOf(waitFor { (0L..9L).firstNotNullOfOrNull(downloads::getRequest) })
        val apk = File(request.destination.path!!).apply { parentFile?.mkdirs(); writeBytes(byteArrayOf(1, 2, 3, 4)) }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL)

        val error = waitFor { viewModel.uiState.value as? UpdateUiState.Error }
        assertEquals("Deze update lijkt niet geldig. Probeer het later opnieuw.", error.message)
        assertFalse(apk.exists())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** Runs the main looper, where the view model collects, until [value] gives a result. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        return checkNotNull(value()) { "Timed out" }
    }
}
