/*
 * Tests the update check and the APK download against the version record in the TestBackend store
 * and the app's AppUpdatePreferencesStore. The first test walks AppUpdateRepository.checkForUpdate
 * through no update, a failing answer, required, optional, a snooze and its expiry. The second
 * drives AppUpdateViewModel.downloadUpdate through Robolectric's DownloadManager: a helper thread
 * waits until the view model records where the file will land, writes the bytes there and marks
 * the request successful, while settled() idles the main looper. The file's hash and signing
 * certificates then decide between Error, NeedsInstallPermission and ReadyToInstall.
 */
package com.daltalix.nativeapp.updates

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.daltalix.nativeapp.testing.AppTestSupport
import com.daltalix.nativeapp.testing.TestBackend
import com.daltalix.stubs.AppVersion
import java.io.File
import java.security.MessageDigest
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowPackageManager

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
        // Right after the reset the check reports no update.
        assertEquals(AppUpdateCheckResult.NoUpdate, repository.checkForUpdate().getOrThrow())

        // An answer whose minimum is above its latest code, with no download URL or hash, makes
        // the check fail.
        server.appVersion = AppVersion(15, "1.1.4", minimumSupportedCode = 16)
        assertTrue(repository.checkForUpdate().isFailure)
        server.appVersion = AppVersion(16, "1.2.0", 16, "https://updates.example/daltalix-16.apk", "ab".repeat(32))
        val required = repository.checkForUpdate().getOrThrow()
        // Minimum equal to latest gives a required update with forceUpdate set.
        assertTrue(required is AppUpdateCheckResult.Required && required.info.forceUpdate)

        // Changes the served record in place; with minimum 0 the same version is only optional.
        server.appVersion!!.minimumSupportedCode = 0
        assertTrue(repository.checkForUpdate().getOrThrow() is AppUpdateCheckResult.Optional)
        repository.snoozeOptionalUpdate(16)
        // Snoozed, an ordinary check hides version 16, while a forced check below still reports
        // it.
        assertEquals(AppUpdateCheckResult.NoUpdate, repository.checkForUpdate().getOrThrow())
        assertTrue(repository.checkForUpdate(forceCheck = true).getOrThrow() is AppUpdateCheckResult.Optional)
        // The last check is marked 25 hours back (25 × 60 × 60 × 1000 = 90 000 000 ms), past the
        // day the snooze lasts, so the optional update shows again.
        store.markChecked(System.currentTimeMillis() - 25L * 60 * 60 * 1000, 16)
        assertTrue(repository.checkForUpdate().getOrThrow() is AppUpdateCheckResult.Optional)
    }

    @Test
    @Config(shadows = [ArchiveAwarePackageManager::class])
    fun aDownloadedApkWithAWrongSha256OrCertificateIsRefusedAndARightOneReachesTheInstaller() {
        TestBackend.reset()
        val apk = "kein echtes apk".toByteArray()
        // Lowercase hex of the bytes' SHA-256, two digits per byte.
        val sha = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        val packageManager = shadowOf(app.packageManager)
        // SigningInfo has no public constructor; Shadow.newInstanceOf builds one and its
        // signatures come from hex strings.
        fun signedBy(vararg certificates: String) = Shadow.newInstanceOf(SigningInfo::class.java).also { info ->
            shadowOf(info).setSignatures(certificates.map { Signature(it) }.toTypedArray())
        }
        // The installed app is signed by "0a0b"; a downloaded archive must carry that certificate
        // to be accepted.
        packageManager.getInternalMutablePackageInfo(app.packageName).signingInfo = signedBy("0a0b")
        // settled() first lets the view model's start check finish, so later states come from the
        // downloads.
        val viewModel = AppUpdateViewModel(app).apply { settled() }

        // A hash that differs from the bytes' digest gives the error message, and the downloaded
        // file is deleted.
        val (wrong, landed) = downloadAndVerify(viewModel, apk, sha = "0".repeat(64))
        assertEquals("Deze update lijkt niet geldig. Probeer het later opnieuw.", (wrong as UpdateUiState.Error).message)
        assertFalse(landed.exists())
        // The archive parser is the host's, told what the file holds: the right package and version.
        fun archiveSignedBy(vararg certificates: String) = packageManager.setPackageArchiveInfo(landed.path,
            PackageInfo().apply { packageName = app.packageName; longVersionCode = 16; signingInfo = signedBy(*certificates) })
        archiveSignedBy("0c0d")
        // The hash passes, upper case too; another certificate is refused.
        assertEquals(wrong, downloadAndVerify(viewModel, apk, sha.uppercase()).first)
        archiveSignedBy("0c0d", "0a0b")
        packageManager.setCanRequestPackageInstalls(false)
        // With the right hash and certificates but no right to request installs, the state waits
        // for permission and no installer starts.
        val waiting = downloadAndVerify(viewModel, apk, sha).first as UpdateUiState.NeedsInstallPermission
        assertNull(shadowOf(app).nextStartedActivity)
        packageManager.setCanRequestPackageInstalls(true)
        val ready = downloadAndVerify(viewModel, apk, sha).first as UpdateUiState.ReadyToInstall
        // The same content URI is offered with or without that permission.
        assertEquals(waiting.apkUri, ready.apkUri)
        assertEquals("content://com.daltalix.nativeapp.provider/updates/wroko-16.apk", ready.apkUri.toString())
        // Once allowed, the installer is started as an ACTION_VIEW intent on that URI.
        val installer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals(ready.apkUri, installer.data)
    }

    /**
     * The system download manager is Robolectric's: once the request is queued, the test puts the
     * file where the download lands and reports it done.
     */
    private fun downloadAndVerify(viewModel: AppUpdateViewModel, apk: ByteArray, sha: String): Pair<UpdateUiState, File> {
        // Clearing first means the helper thread's poll only sees the path recorded by this
        // download.
        runBlocking { store.clearDownload() }
        val info = AppUpdateInfo(
            latestVersionCode = 16, latestVersionName = "1.2.0", minimumSupportedVersionCode = 1,
            updateAvailable = true, forceUpdate = false, title = "", message = "", releaseNotes = emptyList(),
            apkUrl = "https://updates.example/daltalix-16.apk", apkSha256 = sha,
            apkSizeBytes = apk.size.toLong(), packageName = "com.daltalix.nativeapp",
        )
        // Set by the helper thread and read only after join.
        var landed = File("")
        // Polls the store every 10 ms for up to 10 s; if no path appears by then the !! throws
        // inside the thread.
        val host = thread {
            val deadline = System.currentTimeMillis() + 10_000
            var queued = runBlocking { store.current() }
            while (queued.downloadedApkPath == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
                queued = runBlocking { store.current() }
            }
            landed = File(queued.downloadedApkPath!!).apply { writeBytes(apk) }
            // The queued request is looked up by the download id the view model stored, then
            // reported successful.
            val request = shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(queued.downloadId)
            shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
        }
        viewModel.downloadUpdate(info)
        // settled() runs on the test thread; join follows so landed is set before it is returned.
        return viewModel.settled().also { host.join() } to landed
    }

    /** The view model's start check and its collection of the download run on the main looper. */
    private fun AppUpdateViewModel.settled(): UpdateUiState {
        // Gives up after 15 s and returns whatever state it reached.
        val deadline = System.currentTimeMillis() + 15_000
        while (uiState.value.let { it is UpdateUiState.Downloading || it == UpdateUiState.Checking } &&
            System.currentTimeMillis() < deadline) {
            // Runs pending main-looper work; the sleep lets the helper thread run between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return uiState.value
    }
}

/** Robolectric fakes only the int form of the host's archive parser; the app asks with flags. */
@Implements(PackageManager::class)
class ArchiveAwarePackageManager : ShadowPackageManager() {
    companion object {
        /**
         * Forwards to the int overload on the application's package manager, where
         * setPackageArchiveInfo entries are kept; the long flags value is narrowed with toInt.
         */
        @JvmStatic
        @Implementation
        fun getPackageArchiveInfo(path: String, flags: PackageManager.PackageInfoFlags): PackageInfo? =
            RuntimeEnvironment.getApplication().packageManager.getPackageArchiveInfo(path, flags.value.toInt())
    }
}
