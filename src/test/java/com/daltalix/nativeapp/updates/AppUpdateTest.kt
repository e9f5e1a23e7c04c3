package com.daltalix.nativeapp.updates

import android.app.Application
import android.app.DownloadManager
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.testing.AppTestSupport
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.stubs.AppVersion
import java.io.File
import java.security.MessageDigest
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private val app = ApplicationProvider.getApplicationContext<Application>().also { AppTestSupport.freshDataStores() }
    private val store = AppUpdatePreferencesStore(app)

    @Test
    fun theVersionAnswerDecidesNoneOptionalOrRequiredAndLaterSnoozesForADay() = runBlocking {
        val server = TestBackend.reset()
        // The store is one DataStore per process: start from nothing ignored or prompted.
        store.ignoreVersion(0)
        store.markChecked(0L, 0)
        val repository = AppUpdateRepository(preferencesStore = store)
        assertEquals(AppUpdateCheckResult.NoUpdate, repository.checkForUpdate().getOrThrow())

        server.appVersion = AppVersion(15, "1.1.4", minimumSupportedCode = 16)
        assertTrue(repository.checkForUpdate().isFailure)
        server.appVersion = AppVersion(16, "1.2.0", 16, "https://updates.example/daltalix-16.apk", "ab".repeat(32))
        val required = repository.checkForUpdate().getOrThrow()
        assertTrue(required is AppUpdateCheckResult.Required && required.info.forceUpdate)

        server.appVersion!!.minimumSupportedCode = 0
        assertTrue(repository.checkForUpdate().getOrThrow() is AppUpdateCheckResult.Optional)
        repository.snoozeOptionalUpdate(16)
        assertEquals(AppUpdateCheckResult.NoUpdate, repository.checkForUpdate().getOrThrow())
        assertTrue(repository.checkForUpdate(forceCheck = true).getOrThrow() is AppUpdateCheckResult.Optional)
        store.markChecked(System.currentTimeMillis() - 25L * 60 * 60 * 1000, 16)
        assertTrue(repository.checkForUpdate().getOrThrow() is AppUpdateCheckResult.Optional)
    }

    @Test
    fun aDownloadedApkWithAWrongSha256IsRefusedAndARightOneGoesOnToThePackageCheck() = runBlocking {
        val apk = "kein echtes apk".toByteArray()
        val sha = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }

        val (wrong, landed) = downloadAndVerify(apk, sha = "0".repeat(64))
        assertEquals("Deze update lijkt niet geldig. Probeer het later opnieuw.", wrong?.message)
        assertFalse(landed.exists())
        // The hash passes, upper case too; the file is no real APK, so the package check refuses it.
        val (right, _) = downloadAndVerify(apk, sha = sha.uppercase())
        assertEquals("De update kon niet worden gecontroleerd.", right?.message)
    }

    /**
     * The system download manager is Robolectric's: once the request is queued, the test puts the
     * file where the download lands and reports it done.
     */
    private suspend fun downloadAndVerify(apk: ByteArray, sha: String): Pair<Throwable?, File> {
        store.clearDownload()
        val info = AppUpdateInfo(
            latestVersionCode = 16, latestVersionName = "1.2.0", minimumSupportedVersionCode = 1,
            updateAvailable = true, forceUpdate = false, title = "", message = "", releaseNotes = emptyList(),
            apkUrl = "https://updates.example/daltalix-16.apk", apkSha256 = sha,
            apkSizeBytes = apk.size.toLong(), packageName = "com.daltalix.nativeapp",
        )
        var landed = File("")
        val host = thread {
            val deadline = System.currentTimeMillis() + 10_000
            var queued = runBlocking { store.current() }
            while (queued.downloadedApkPath == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
                queued = runBlocking { store.current() }
            }
            landed = File(queued.downloadedApkPath!!).apply { writeBytes(apk) }
            val request = shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(queued.downloadId)
            shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
        }
        val error = runCatching { ApkDownloadManager(app, store).downloadAndVerify(info).toList() }.exceptionOrNull()
        host.join()
        return error to landed
    }
}
